/*
 * Prints spine labels for the given catalog entries on a separate MustThread. A LabelDrawer, sized
 * from the ribbon width, label length and orientation parameters, pulls one entry per index
 * through a data provider. The provider loads that entry into the shared doKata and builds two or
 * three text lines from its signature fields. When the print type parameter is "false", the
 * printing thread sets an explicit page format, fonts, centering and margin from the parameters
 * before printing; otherwise the drawer keeps its own settings.
 */
package lib.actions;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.MustThread;
import de.lorvatra.print.FontSpecification;
import de.lorvatra.print.LabelDrawerStd;
import de.lorvatra.print.MotivePageFormat;
import de.lorvatra.print.MustDrawer;
import de.lorvatra.print.PageDrawerPrinting;

import java.awt.Font;
import java.awt.print.Paper;
import java.util.Vector;

import lib.common.Global;
import lib.common.LabelDrawer;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;

public class LabelPrintAction extends MustAction {

	/**
	 * Reused for every label: each index loads a different entry into this object, replacing its
	 * current row.
	 */
	DoKata doKata;
	Identifier[] identifiers;
	LabelDrawer labelDrawer;

	public LabelPrintAction(DoKata doKata, Identifier identifier) {
		this(doKata, new Identifier[] {identifier});
	}

	public LabelPrintAction(DoKata doKata, Vector<Identifier> identifiers) {
		// The vector is copied to an array here, so later changes to the vector do not affect the
		// print.
		this(doKata, identifiers.toArray(new Identifier[identifiers.size()]));
	}

	public LabelPrintAction(DoKata doKata, Identifier[] identifiers) {
		this.doKata = doKata;
		this.identifiers = identifiers;
	}

	protected void runIndividualStuff() {
		Logger.getInstance().debug(this.getClass(), "setting (default) format FORMAT_PTOUCH_24");
		labelDrawer = new LabelDrawer(
				Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_RIBBON_WIDTH),
	            Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_LENGTH),
	            Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_ORIENTATION)
		);
		labelDrawer.set(
				new LabelDrawerStd.LabelDataProvider() {
					
					public LabelDrawerStd.LabelData getLabelData(int index) {
						// Returns null once the index passes the last identifier.
						if (index < identifiers.length) {
							doKata.load(identifiers[index]);
							// Three-line mode adds the third signature part and sets a line space
							// of 3.
							if ("3".equals(Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL))) {
								labelDrawer.setLineSpace(3);
								return labelDrawer.new LabelData(
										doKata.getText("SystemId"),
										doKata.getText("SignFort"),
										doKata.getText("SignTeil3")					
								);
							} else {
								return labelDrawer.new LabelData(
										doKata.getText("SystemId"),
										doKata.getText("SignFort")
								);
							}
						} else {
							return null;
						}
					}
				}
		);
		Runnable printing = new Runnable() {
			
			public void run() {
				PageDrawerPrinting print = new PageDrawerPrinting(labelDrawer);
				String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(LabelDrawer.class);
				if ("false".equals(Parameter.getInstance().getValue(Parameter.SPINE_LABEL_PRINT_TYPE))) {
					MotivePageFormat pageFormat = new MotivePageFormat();
					pageFormat.setMotiveOffsetX(0);
					pageFormat.setMotiveOffsetY(0);
					Paper paper = new Paper();
					int ribbonWidth = Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_RIBBON_WIDTH);
					int lableLength = Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_LENGTH);
					paper.setSize(MustDrawer.getPxD(ribbonWidth), MustDrawer.getPxD(lableLength));
					// The imageable area leaves 3 on each side and 2 at the top. Example: ribbon
					// width 24 and length 50 give a 24 by 50 paper with an 18 by 48 printable area
					// starting at 3, 2, each value converted by MustDrawer.getPxD.
					paper.setImageableArea(MustDrawer.getPxD(3.0), MustDrawer.getPxD(2.0), MustDrawer.getPxD(ribbonWidth - 6), MustDrawer.getPxD(lableLength - 2));
					pageFormat.setOrientation(Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_ORIENTATION));
					pageFormat.setPaper(paper);
					labelDrawer.setFormat(pageFormat);
					labelDrawer.setFonts(
							new FontSpecification[] {
									new FontSpecification(Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_1) ? Font.BOLD : Font.PLAIN, Parameter.getInstance().getBreSize1()),
									new FontSpecification(Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_2) ? Font.BOLD : Font.PLAIN, Parameter.getInstance().getBreSize2()),
									new FontSpecification(Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_3) ? Font.BOLD : Font.PLAIN, Parameter.getInstance().getBreSize3())
							}
					);
					labelDrawer.setHorizontalCentering(Parameter.getInstance().getValueAsBoolean(Parameter.CENTER_BOOK_LABEL));
					labelDrawer.setVerticalCentering(Parameter.getInstance().getValueAsBoolean(Parameter.CENTER_BOOK_LABEL_VERTICAL));
					if (Parameter.getInstance().getValueAsBoolean(Parameter.CENTER_BOOK_LABEL)) {
						// Centred labels need no base left margin; otherwise the configured left
						// margin applies.
						labelDrawer.setBaseLeftMargin(0);
					} else {
						labelDrawer.setBaseLeftMargin(Parameter.getInstance().getBreLeftM());
					}
				}
				print.setPrinter(printerName);
				print.setPrinterDialog(0);
				print.print(R.getString("Buchruecken"));
			}
		};
		// Printing runs off the calling thread, so runIndividualStuff returns before the labels
		// are printed.
		MustThread printThread = new MustThread(printing);
		printThread.start();
	}
}

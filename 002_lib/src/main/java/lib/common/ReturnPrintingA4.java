/*
 * Lays out the return receipt on a full page. The page format is built once with percentage
 * margins. `fillList` writes the RETURN_HEADER lines, a reader block and a four-column table of
 * the current reader's returns, then a count of the printed rows.
 */
package lib.common;

import de.lorvatra.util.DateString;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import lib.data.A;

@SuppressWarnings("serial")
public class ReturnPrintingA4 extends ReturnPrinting
{
	private PageFormat pageFormat;
	private Font defaultFont;
	
	public ReturnPrintingA4(DesktopExtendedSessionResources sessionResources)
	{
		super(sessionResources);
	}

	/**
	 * The format is built once and cached, and the printer job is not consulted. Margins are 11%
	 * left, 6% right and 7% top and bottom. With Paper's default 612 by 792 points this gives x
	 * 67.32, width 507.96, y 55.44 and height 681.12.
	 */
	protected PageFormat getPageFormat(PrinterJob printerJob)
	{
		if (pageFormat == null)
		{
			pageFormat = new PageFormat();
			Paper paper = new Paper();
			double w = paper.getWidth();
			double h = paper.getHeight();
			paper.setImageableArea(w * .11, h * .07, w - (w * (.11 + .06)), h - (h * .07 * 2));
			pageFormat.setPaper(paper);
		}
		return pageFormat;
	}

	
	protected void fillList()
	{
		if (defaultFont == null)
		{
			// Keeps the family and style of the report's default font but fixes the size at 10; it
			// is created once per instance.
			defaultFont = new Font(getDefaultFont().getFamily(), getDefaultFont().getStyle(), 10);
		}
		setFont(defaultFont);
		
		String headLines = Parameter.getInstance().getValue(Parameter.RETURN_HEADER);
		setDefaultProportion(new int[] {35});
		// Each line of the multi-line header parameter becomes its own one-column row.
		String[] lines = StringFunctions.getStringLines(headLines);
		for (int i = 0; i < lines.length; i++)
		{
			add(new String[] {lines[i]});
		}

		// Loading here is required before `getReaderInfo` and before the reader-number filter
		// below.
		doLeser.load(leserNi);

		setDefaultProportion(new int[] {35});
		add(new String[] {getReaderInfo()});
		add(new String[] {R.getString("Ausweis-Nummer") + ": " + doLeser.getText("AusweisId")});
		add(new String[] {R.getString("Rueckgaben_vom") + ": " + new DateString().getEditableDateStringShort()});

		setFont(defaultFont);
		addEmptyLine(0.5);

		int counter = 0;
		setDefaultProportion(new int[] {10, 77, 23, 16});
		addTableHeader(new String[] {R.getString("MA"), R.getString("Titel"), R.getString("Barcode"), R.getString("Ziel")});
		for (LendTransaction.ReturnEvent returnEvent: returnEvents)
		{
			// Skips null entries and events belonging to another reader, so `counter` counts only
			// the printed rows.
			if ((returnEvent == null) || (returnEvent.leserNi != doLeser.getIdentifyValueInt()))
			{
				continue;
			}
			counter++;
			DateString rueckgabe = new DateString(returnEvent.rueckgabe);
			// Catalogue-level events show the catalogue's LeihCode in the barcode column; medium
			// events show the medium's label "MedienEtik".
			if (returnEvent.auslk)
			{
				doKata.load(returnEvent.medienOrKatalogNi);
				add(new String[] {doKata.getText("MedArtKb"), doKata.getText("RAKkurz"), doKata.getText("LeihCode"),
													rueckgabe.getEditableDateStringShort()});
			}
			else
			{
				doMedien.load(returnEvent.medienOrKatalogNi);
				doKata.load(doMedien.getInt(A.KATALOG_NI));
				add(new String[] {doKata.getText("MedArtKb"), doKata.getText("RAKkurz"), doMedien.getText("MedienEtik"),
													rueckgabe.getEditableDateStringShort()});
			}
		}
		// The total uses a two-column layout, with the label and the number in separate cells.
		setDefaultProportion(new int[] {10, 25});
		addEmptyLine(0.5);
		add(new String[] {R.getString("Rueckgaben_insgesamt") + ": ", Integer.toString(counter)});
	}
}

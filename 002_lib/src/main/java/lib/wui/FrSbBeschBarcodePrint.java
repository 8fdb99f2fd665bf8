/*
 * A dialog that prints a sheet of control codes with barcodes. It offers a heading, a choice to
 * include system control codes, and colour output, and each field is bound to a Parameter key
 * through the storing base class. act passes these to SteuerCodesMitBarcodes and prints it on the
 * printer configured for that report class.
 */
package lib.wui;

import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;
import lib.report.SteuerCodesMitBarcodes;

public final class FrSbBeschBarcodePrint extends ParameterDialogWithStorage {
	private MustCheckBox includeSystemBarcodes, printInColor;
	private MustTextField fixText;
	
	public FrSbBeschBarcodePrint(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		setImageIcon("Print16.gif");
		setTitle(getAppResStr("Schadcodes_drucken"));
		newPanel();
		fixText = createTextField(getAppResStr("Ueberschrift"), Parameter.PRINT_FIXTEXT_SCHADCODE, 40);
		includeSystemBarcodes = createCheckBox(getAppResStr("Druck"), Parameter.PRINT_SYSTEMCODES, getAppResStr("Auch_System-Steuercodes_drucken"));
		printInColor = createCheckBox(getAppResStr("Farbe"), Parameter.PRINT_COLOR, getAppResStr("Details_in_Farbe_drucken"));
		creationEnding();
	}

	/**
	 * There is nothing to validate, so any input is accepted.
	 */
	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	@Override
	protected void act() {
		SteuerCodesMitBarcodes steuerCodesMitBarcodes = new SteuerCodesMitBarcodes();
		steuerCodesMitBarcodes.setFixtext(fixText.getText());
		steuerCodesMitBarcodes.setSystemCodes(includeSystemBarcodes.isSelected());
		steuerCodesMitBarcodes.SetInColor(printInColor.isSelected());
		// The printer is looked up by the report's class, so each report type can have its own
		// printer.
		steuerCodesMitBarcodes.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(steuerCodesMitBarcodes.getClass()));
		steuerCodesMitBarcodes.print(getAppResStr("Schadcodes_drucken"));
		// The base class act runs only after the print has been sent.
		super.act();
	}

}

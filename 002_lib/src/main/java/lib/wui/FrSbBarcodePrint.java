/*
 * Collects the start number, minimum length, count, form and used-up labels, and fills them from
 * the stored parameters. On confirmation it hands them, with the printer settings, to
 * BarcodePrint. The dialog base calls isInputAccepted before act. act prints and then stores the
 * last number and length, which the constructor of the next dialog reads back as its defaults.
 */
package lib.wui;

import de.lorvatra.middle.CardPrintProperties;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustLongField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.VariableChoiceNumKey;

import java.awt.Frame;
import java.awt.Toolkit;

import lib.common.Global;
import lib.common.Parameter;

/**
 * Prints a sheet of barcode labels with new consecutive numbers, continuing after the last
 * number printed or generated.
 */
public final class FrSbBarcodePrint extends ParameterDialog {

	private VariableChoiceNumKey forms;
	private MustLongField startNbr;
	private MustIntField minLength;
	private MustIntField amount;
	private MustIntField exhausted;

	public FrSbBarcodePrint(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("Print16.gif");
		setTitle(getAppResStr("Barcodes_drucken"));
		newPanel();
		startNbr = createLongField(getAppResStr("Beginn_mit_Nummer"));
		// Continues one past the stored number, e.g. a stored 1500 gives a start of 1501.
		startNbr.setLongValue(Parameter.getInstance().getLastBarcodeNbr() + 1);
		minLength = createIntField(getAppResStr("Mindest-Laenge"));
		minLength.setToolTipText(getAppResStr("Veranlasst_fuehrende_Nullen_bis_zur_angegeben_Laenge"));
		minLength.setMaxValue(20);
		minLength.setIntValue(Parameter.getInstance().getLastBarcodeLength());
		amount = createIntField(getAppResStr("Anzahl"));
		// The form must be chosen before the amount is set below, because the default amount is
		// the label count of the selected form.
		forms = createChoice(getAppResStr("Formular"), BarcodePrint.getSupportedForms());
		forms.setSelectedItemKey(Parameter.getInstance().getBarcodeForm());
		amount.setIntValue(CardPrintProperties.getLabelAmount(forms.getSelectedItemKey()));
		// The number of labels already used on the sheet, handed to BarcodePrint as it is.
		exhausted = createIntField(getAppResStr("Anzahl_verbrauchter_Etiketten"));
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		// Only the amount is checked. A zero count would store start minus one as the last number,
		// so it keeps the dialog open with a message.
		if (amount.getIntValue() <= 0) {
			amount.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Formal_ungueltig"));
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		BarcodePrint barPrint = new BarcodePrint(forms.getSelectedItemKey(), startNbr.getLongValue(), minLength.getIntValue(), amount.getIntValue(), "L", exhausted.getIntValue());
		barPrint.setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X), Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
		barPrint.setBarcodeType(Parameter.getInstance().getBarcodeType());
		String fixText = Parameter.getInstance().getValue(Parameter.BARCODELABELTEXT);
		// An empty parameter value means no fixed text; the text size is only read when there is
		// text.
		if (fixText.length() > 0) {
			barPrint.setFixtext(fixText, Parameter.getInstance().getValueAsInt(Parameter.BARCODELABELTEXTSIZE));
		}
		String barcodeLogo = Parameter.getInstance().getValue(Parameter.BARCODE_LOGO);
		// An encoded logo and a logo file name can both be set; each is passed when it is
		// non-empty, and the file image after the encoded data.
		if (barcodeLogo.length() > 0) {
			barPrint.setEncodedImagaData(barcodeLogo);
		}
		String logoFileName = Parameter.getInstance().getBarcodeLogo();
		if (logoFileName.length() > 0) {
			barPrint.setImage(Toolkit.getDefaultToolkit().getImage(logoFileName));
		}
		barPrint.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(BarcodeDrawer.class));
		// Printing happens before the numbers are stored; e.g. start 1501 and amount 24 then store
		// 1524 as the last number.
		barPrint.print(getAppResStr("Barcodes_drucken"));
		// the next sheet continues after the last number printed
		Parameter.getInstance().setLastBarcodeNbr(startNbr.getLongValue() + amount.getIntValue() - 1);
		// The length is kept too, so the next dialog pads to the same width.
		Parameter.getInstance().setLastBarcodeLength(minLength.getIntValue());
	}

}

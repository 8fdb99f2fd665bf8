/*
 * A dialog that creates a chosen number of media records for one catalogue entry, each with its
 * own consecutive, zero-padded barcode, and can print labels for them. The constructor loads the
 * catalogue entry, fills the form from stored parameters and warns about high barcodes already in
 * use. isInputAccepted rejects more than 200 records and any barcode that already exists. act then
 * saves the rows, writes the last number, padding length and print choice back to Parameter, and
 * prints either by number range or by the range of new media identifiers.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustDecimalField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustLongField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.VariableChoiceNumKey;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.JLabel;

import lib.common.BarcodePrintForMedia;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;

public final class FrSbBarcodePrintWithMediaCreation extends ParameterDialog {
	private JLabel catalogueItem;
	private MustIntField amount;
	private MustDecimalField preis;
	private MustDateField kaufDat;
	private MustTextField lieferant;
	private MustTextField raum;	
	private VariableChoiceNumKey forms;
	private MustLongField startNbr;
	private MustIntField minLength;
	private MustCheckBox print;
	private MustIntField exhausted;

	/**
	 * Holds the catalogue entry loaded in the constructor; its identifier becomes KatalogNi of
	 * every medium created in act.
	 */
	private DoKata doKata = new DoKata(GlobalInWui.getInstance());	
	/**
	 * Shared by the collision scan, the duplicate check and row creation; after act it still holds
	 * the last saved row, whose identifier bounds the print range.
	 */
	private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());	
	
	public FrSbBarcodePrintWithMediaCreation(Frame ownerFrame, Identifier ident) {
		super(ownerFrame);
		setTitle(getAppResStr("Medien_erzeugen_und_Barcodes_drucken"));
		doKata.load(ident);
		newPanel();
		catalogueItem = new JLabel();
		catalogueItem.setText(doKata.getRAKline1());
		currentAttributeList.append(getAppResStr("Titel"), catalogueItem);
		amount = createIntField(getAppResStr("Anzahl"));
		preis = createDecimalField(getAppResStr("Anschaffungspreis"));
		setToolTipText(getAppResStr("Preis_in_XyWaehrung"));
		append(getAppResStr("WaehrungsKuerzel"));
		kaufDat = createDateField(getAppResStr("Kaufdatum"));
		kaufDat.setTodayValue();
		lieferant = createTextField(getAppResStr("Lieferant"), 40);
		raum = createTextField(getAppResStr("Raum"), 20);
		startNbr = createLongField(getAppResStr("Beginn_mit_Nummer"));
		minLength = createIntField(getAppResStr("Mindest-Laenge"));
		minLength.setToolTipText(getAppResStr("Veranlasst_fuehrende_Nullen_bis_zur_angegeben_Laenge"));
		// The stored last length set a few lines below overrides this default of 6; the maximum of
		// 20 caps the padding.
		minLength.setIntValue(6);
		minLength.setMaxValue(20);
		long lastNbr = Parameter.getInstance().getLastBarcodeNbr();
		// A stored last number of 0 or less leaves the start field empty; otherwise the next free
		// number is offered, e.g. last 1041 gives start 1042.
		if (lastNbr > 0) {
			startNbr.setLongValue(lastNbr +1);
		}
		amount.setIntValue(1);
		minLength.setIntValue(Parameter.getInstance().getLastBarcodeLength());
		print = createCheckBox(getAppResStr("Druck"), getAppResStr("Barcodes_drucken"));
		print.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.PRINT_LABEL_WITH_MEDIA_GENERATION));
		print.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				printDependencies();
			}
		});
		forms = createChoice(getAppResStr("Formular"), BarcodePrint.getSupportedForms());
		forms.setSelectedItemKey(Parameter.getInstance().getBarcodeForm());
		exhausted = createIntField(getAppResStr("Anzahl_verbrauchter_Etiketten"));

		// Starting at -1 with a pre-increment lets rows 0 to 9 pass, so at most ten barcodes are
		// examined; nextRow is evaluated first, so the eleventh row is fetched but not read.
		int collisionCount = -1;
		String messageCollisions = "";
		String before = "";
		synchronized (doMedien) {
			// The query sorts barcodes descending as text, and a barcode is added to the message
			// only when its length differs from the previous row's. E.g. rows "9", "888", "887"
			// list "9" and "888" but skip "887".
			doMedien.select("MedienEtik", "", "MedienEtik desc");
			while (doMedien.nextRow() && ++collisionCount < 10) {
				String mediumBarcode = doMedien.getText("MedienEtik");
				if (mediumBarcode.length() > 0 && mediumBarcode.length() != before.length()) {
					if (messageCollisions.length() > 0) {
						messageCollisions += ", ";
					}
					messageCollisions += mediumBarcode;
				}
				before = mediumBarcode;
			}
			if (messageCollisions.length() > 0) {
				setMessageToKeep(messageCollisions + " = " + getAppResStr("bereits_vergebener_hoher_Wert_fuer_Medien-Barcode"));
			}
			// The query is closed inside the synchronized block so no other user of doMedien sees
			// an open cursor.
			doMedien.closeQuery();
		}
		
		creationEnding();
		// The item listener fires only on changes, so this call sets the initial enabled state
		// from the restored checkbox value.
		printDependencies();
		amount.requestFocusInWindow();
		amount.selectAll();
	}

	/**
	 * The form choice and the used-label count only matter for printing, so they are enabled only
	 * while printing is selected.
	 */
	private void printDependencies() {
		exhausted.setEnabled(print.isSelected());
		forms.setEnabled(print.isSelected());
	}
	

	@Override
	protected boolean isInputAccepted() {
		if (amount.getIntValue() > 200) {
			amount.requestFocusInWindow();
			amount.selectAll();
			setMessageToKeep(getAppResStr("Dieser_Wert_ueberschreitet_den_maximal_zugelassenen_Wert_von")+" "+200);
			return false;
		}
		long startBarcode = startNbr.getLongValue();
		String doubles = "";
		// Each candidate is padded the same way as getBarcodeText, e.g. start 42 with length 6
		// checks "000042". All duplicates are collected instead of stopping at the first, so the
		// message lists every clash.
		for (int i = 0; i < amount.getIntValue(); i++) {
			String barcodeNbr = String.valueOf(startBarcode +i);
			while (barcodeNbr.length() < minLength.getIntValue()) {
				barcodeNbr = "0"+barcodeNbr;
			}
			boolean existing = doMedien.loadByBarcode(barcodeNbr);
			if (existing) {
				if (doubles.length() > 0) {
					doubles += ", ";
				}
				doubles += getBarcodeText(startBarcode +i);				
			}
		}
		if (doubles.length() > 0) {
			setMessageToKeep(getAppResStr("Doppelt")+": "+doubles);
			return false;
		}
		return true;
	}	

	@Override
	protected void act() {
		// Stores the identifier of the first new row; it becomes the lower bound of the identifier
		// range printed in the second print branch.
		int minNi = 0;
		long startBarcode = startNbr.getLongValue();
		for (int i = 0; i < amount.getIntValue(); i++) {
			synchronized (doMedien) {
				// Each pass allocates a new identifier, so the identifiers of one run run from
				// minNi up to the last saved row.
				doMedien.newRowWithNextIdentifierAllocation();
				if (i == 0) {
					minNi = doMedien.getIdentifyValueInt();
				}
				doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
				doMedien.setText("MedienEtik", getBarcodeText(startBarcode +i));
				try {
					doMedien.setDouble("Preis", preis.getDoubleValue());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				doMedien.setDate("KaufDat", kaufDat.getSqlDate());
				doMedien.setText("LieferaBez", lieferant.getText());
				doMedien.setText("RaumBez", raum.getText());
				doMedien.save();
			}
		}
		// The last number used is stored, e.g. start 100 and amount 5 store 104, so the next
		// dialog offers 105.
		Parameter.getInstance().setLastBarcodeNbr(startBarcode +amount.getIntValue()-1);
		Parameter.getInstance().setLastBarcodeLength(minLength.getIntValue());
		Parameter.getInstance().set(Parameter.PRINT_LABEL_WITH_MEDIA_GENERATION, print.isSelected());
		if (print.isSelected()) {
			// A Y position of 0 prints labels straight from the number range; any other value
			// prints the newly saved media selected by identifier through BarcodePrintForMedia.
			if (Parameter.getInstance().getValueAsInt(Parameter.MEDIALABEL_BARCODE_POS_Y) == 0) {
				BarcodePrint barPrint = new BarcodePrint(forms.getSelectedItemKey(), startNbr.getLongValue(), minLength.getIntValue(), amount.getIntValue(), "L", exhausted.getIntValue());
				barPrint.setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X), Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
				barPrint.setBarcodeType(Parameter.getInstance().getBarcodeType());
				String fixText = Parameter.getInstance().getValue(Parameter.BARCODELABELTEXT);
				// The fixed text and the encoded logo are only set when their parameters are
				// non-empty.
				if (fixText.length() > 0) {
					barPrint.setFixtext(fixText, Parameter.getInstance().getValueAsInt(Parameter.BARCODELABELTEXTSIZE));
				}
				String barcodeLogo = Parameter.getInstance().getValue(Parameter.BARCODE_LOGO);
				if (barcodeLogo.length() > 0) {
					barPrint.setEncodedImagaData(barcodeLogo);
				}
				String logoFileName = Parameter.getInstance().getBarcodeLogo();
				if (logoFileName.length() > 0) {
					barPrint.setImage(Toolkit.getDefaultToolkit().getImage(logoFileName));
				}
				barPrint.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(BarcodeDrawer.class));
				barPrint.print();
			}
			else {
				// The upper bound is the identifier of the last row saved in the loop, which
				// doMedien still holds.
				WhereCondition where = new WhereCondition(doMedien);
				where.append(A.MEDIEN_NI, ">=", minNi);
				where.append(A.MEDIEN_NI, "<=", doMedien.getIdentifyValueInt());
				BarcodePrintForMedia procedure = new BarcodePrintForMedia(Global.getInstance(), where.toString(), GlobalInWuicStd.getInstanceStd(), forms.getSelectedItemKey(), exhausted.getIntValue());
				procedure.setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X), Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
				if (Parameter.getInstance().getBarcodeLogo().length() > 0) {
				}
				procedure.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(BarcodeDrawer.class));
				procedure.print();
			}
		}
	}

	/**
	 * Left-pads the number with zeros up to minLength; longer numbers stay unchanged, e.g. 1234567
	 * with length 6 stays "1234567".
	 */
	private String getBarcodeText(long ni) {
		String nr = Long.toString(ni);
		while (nr.length() < minLength.getIntValue()) {
			nr = "0"+nr;
		}
		return nr;
	}
	
}

/*
 * The dialog collects a barcode range, an optional entry date, the form and the count of used
 * labels. isInputAccepted validates them, runs the query and keeps the found media identifiers in
 * ids. act then prints exactly those identifiers through ExistingBarcodePrint, so what is printed
 * is the list checked during validation, not a fresh query. After printing, the owner frame gets
 * the label count if it can receive messages.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.VariableChoiceNumKey;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lib.common.ExistingBarcodePrint;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoMedien;

/**
 * Reprints the barcode labels of the existing media in a range of barcodes, optionally only of
 * those entered since a date.
 */
public final class FrSbBarcodePrintExisting extends ParameterDialog {

	private MustTextField fromBarcode;
	private MustTextField toBarcode;
	private MustDateField fromDate;
	private VariableChoiceNumKey forms;
	private MustIntField exhausted;
	/**
	 * Filled by isInputAccepted and read by act, so act depends on validation having run first.
	 */
	private Vector<Identifier> ids;

	/**
	 * Used here only for its database connection in getIds.
	 */
	private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());

	public FrSbBarcodePrintExisting(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("Print16.gif");
		setTitle(getAppResStr("Barcodes_nachdrucken"));
		newPanel();
		fromBarcode = createTextField(getAppResStr("Von_Medien-Barcode"), 20);
		toBarcode = createTextField(getAppResStr("Bis_Medien-Barcode"), 20);
		fromDate = createDateField(getAppResStr("Fuer_Medien_erfasst_seit"));
		// The date field may stay empty; getIds then adds no date condition.
		optional();
		forms = createChoice(getAppResStr("Formular"), BarcodePrint.getSupportedForms());
		forms.setSelectedItemKey(Parameter.getInstance().getBarcodeForm());
		exhausted = createIntField(getAppResStr("Anzahl_verbrauchter_Etiketten"));
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		// text order, as the barcodes are compared in the database
		if (toBarcode.getText().compareTo(fromBarcode.getText()) < 0) {
			// A range such as 9 to 10 is refused, as "10" sorts before "9" in text order.
			toBarcode.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
			return false;
		}
		if (!fromDate.isContentValid()) {
			fromDate.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Formal_ungueltig"));
			return false;
		}
		// The query runs here, during validation, so an empty result keeps the dialog open instead
		// of printing nothing.
		ids = getIds();
		if (ids.isEmpty()) {
			setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
			return false;
		}
		return true;
	}

	/**
	 * The media with a barcode in the range (and entered since the date, if one is given).
	 */
	private Vector<Identifier> getIds() {
		Vector<Identifier> result = new Vector<Identifier>();
		// Media without a barcode are left out even when the range would include the empty string.
		StringBuilder sql = new StringBuilder("select MedienNi from ").append(DoMedien.TABLE_NAME)
				.append(" where MedienEtik >= ? and MedienEtik <= ? and MedienEtik <> ''");
		// Values are collected in the order their placeholders are appended, so the binding loop
		// below can number them 1, 2 and, with a date, 3.
		List<Object> values = new ArrayList<Object>();
		values.add(fromBarcode.getText());
		values.add(toBarcode.getText());
		if (fromDate.getSqlDate() != null) {
			sql.append(" and ErfassDat >= ?");
			values.add(fromDate.getSqlDate());
		}
		// ids holds the media in barcode order.
		sql.append(" order by MedienEtik");
		try (PreparedStatement ps = doMedien.getConnection().prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new Identifier(rs.getInt(1)));
				}
			}
		} catch (SQLException e) {
			// On a database error the error is logged and the identifiers read so far are
			// returned. An empty result then shows the no-match message.
			Logger.getInstance().error(getClass(), e);
		}
		return result;
	}

	@Override
	protected void act() {
		ExistingBarcodePrint print = new ExistingBarcodePrint(ids, forms.getSelectedItemKey(), exhausted.getIntValue());
		print.setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X), Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
		print.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(BarcodeDrawer.class));
		print.print(getAppResStr("Barcodes_nachdrucken"));
		// The count reported is the number of identifiers handed to the print.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(ids.size() + " " + getAppResStr("Etiketten_gedruckt"));
		}
	}

}

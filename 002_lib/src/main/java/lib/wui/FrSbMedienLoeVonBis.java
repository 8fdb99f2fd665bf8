package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.util.Vector;

import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * A dialog for generating a list of media which are to be deleted. That list is then presented to the user thru a modal dialog. If the user agrees the deletable media within the list are deleted.
 */
public final class FrSbMedienLoeVonBis extends ParameterDialog {

	private MustTextField fromBarcode, toBarcode;
	private DoKata doKata;
	private DoMedien doMedien;

	/**
	 * @param frame the owner frame
	 */
	public FrSbMedienLoeVonBis(Frame frame) {
		super(frame);
		setTitle(getAppResStr("Medien_von_bis_loeschen"));
		newPanel();
		fromBarcode = createTextField(getAppResStr("Von_Medien-Barcode"), 10);
		toBarcode = createTextField(getAppResStr("Bis_Medien-Barcode"), 10);
		doMedien = new DoMedien(GlobalInWui.getInstance());
		doKata = new DoKata(GlobalInWui.getInstance());
		creationEnding();
	}

	/**
	 * Checks if the parameters are acceptable and if there is at least one medium which matches the search criterion.
	 * @return If a medium was found and the user agrees this list the function returns true otherwise false.
	 */
	protected boolean isInputAccepted() {
		// String comparison, so "10" counts as smaller than "9".
		if (toBarcode.getText().compareTo(fromBarcode.getText()) < 0) {
			toBarcode.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
			return false;
		}
		Vector lines = new Vector();
		// Locks the shared data object while its query cursor is open; act() uses the same object
		// and lock.
		synchronized (doMedien) {
			doMedien.select("*", getWhereCondtion(), "MedienEtik");
			while (doMedien.nextRow()) {
				String prefix = "";
				String status;
				if (doMedien.isDeletionAllowed(doMedien.getIdentifier())) {
					status = prefix + getAppResStr("loeschbar") + ": ";
				} else {
					status = prefix + getAppResStr("nicht_loeschbar") + ": ";
				}
				String statusLine = status + doMedien.getText("MedienEtik") + " / ";
				// Loads the catalog entry linked through KatalogNi to show its first RAK line next
				// to the barcode.
				doKata.load(doMedien.getInt("KatalogNi"));
				lines.add(statusLine + doKata.getRAKline1());
			}
			doMedien.closeQuery();
		}
		// An empty range never reaches the confirmation.
		if (lines.size() == 0) {
			setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
			return false;
		}
		// The confirmation lists both deletable and non-deletable media; declining keeps the
		// dialog open without deleting anything.
		if (!StandardDialog.generalConfirme(ownerFrame, getAppResStr("Loeschbare_Medien_entfernen?"), lines)) {
			return false;
		}
		return true;
	}

	/**
	 * Deletes the deletable medias of the barcode range.
	 */
	protected void act() {
		int count = 0;
		synchronized (doMedien) {
			// The selection is run again and deletability rechecked per row, so only media
			// deletable at this moment are removed.
			doMedien.select("*", getWhereCondtion());
			while (doMedien.nextRow()) {
				if (doMedien.isDeletionAllowed(doMedien.getIdentifier())) {
					doMedien.delete();
					count++;
				}
			}
			doMedien.closeQuery();
		}
		// The count is reported only when the owner frame can receive messages.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver)ownerFrame).receive(count + " " + getAppResStr("Medien_geloescht"));
		}
	}

	private String getWhereCondtion() {
		// quotes are doubled to keep the barcodes inside the SQL string literals
		return "MedienEtik >= '" + fromBarcode.getText().replace("'", "''") + "' and " +
			"MedienEtik <= '" + toBarcode.getText().replace("'", "''") + "'";
	}

}

/*
 * Drives a reader through the JalroFen native wrapper, which is loaded from the working directory.
 * runCore opens the reader, repeatedly takes an inventory of transponders and turns it into an
 * RFIDPackage. That package goes to a priority user-id listener if one is set, otherwise to
 * handlePackage. writeItemId separately writes a new item ID onto exactly one transponder after
 * the user has placed it on the antenna.
 */
package lib.wui;

import jalrofen.JalroFen;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.wuic.StandardDialog;

import java.io.File;
import java.util.Vector;

import lib.common.Global;
import lib.common.R;

public class BibliothecaRFIDController extends RFIDController {

	private JalroFen api;
	
	/**
	 * An open result of -1 on the first attempt ends the run after logging; any other nonzero
	 * result is retried once per second while isToRun holds.
	 */
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		try {
			Logger.getInstance().debug(getClass(), "Starting RFID");
			String libPath = Global.getWorkingDirAbsolutPath() + File.separatorChar + "JalroFen_Wrapper.dll";
			Logger.getInstance().debug(getClass(), "try to load " + libPath);
			System.load(libPath);
			api = new JalroFen();
			openResult = api.bibOpenReader();
			if (openResult == -1) {
				log("Could not open licence file");
				return;
			}
			while (isToRun()) {
				// Retry opening the reader until it succeeds
				while (isToRun() && (openResult = api.bibOpenReader()) != 0) {
					Logger.getInstance().debug(getClass(), "Open Result = " + openResult);
					idle(1000);
				}
				// Main loop
				while (isToRun() && openResult == 0) {
					int count = 0;
					// count stays 0 when reading is disabled or nothing is in range; recognized
					// items are then cleared and the thread idles 50 ms, and the check below is
					// skipped.
					if (isToRun() && (!isToReadRFID() || (count = api.bibInventory()) == 0)) {
						recognizedItems.clear();
						idle(50);
					}

					if (isToRun() && count > 0 && isToReadRFID()) {
						RFIDPackage pack = getPackage();
						// A priority listener takes precedence: it receives the package and
						// handlePackage is skipped for this pass.
						if (priorityUserIdListener != null) {
							priorityUserIdListener.rfidEventOccurred(new RFIDEvent(pack));
							continue;
						}
						boolean complete = isAllComplete(pack);
						// A second read after 50 ms is taken if the package is incomplete, or if
						// it has no user card while the active list is not a RuecknahmeListInlay
						// and not all media are lent; that second package is handled whatever it
						// contains.
						if (!complete || pack.nbrOfUserCards == 0 && !(getActiveListInlay() instanceof RuecknahmeListInlay) && !isAllLend(pack)) {
							// Package incomplete or no user card found: wait a moment and read again
							idle(50);
							pack = getPackage();
							complete = isAllComplete(pack);
						}
						handlePackage(pack);
					}
				}
			}
			// Always close reader when finished
			api.bibCloseReader();
		} catch (Exception e) {
			log("Couldn't load RFID");
			Logger.getInstance().error(getClass(), e);
			// On any failure the reader is closed, errors from closing are ignored, and the
			// original exception is rethrown to the caller.
			try {
				if (api != null)
					api.bibCloseReader();
			} catch (Exception ex) {
			}
			throw e;
		}
	}

	@Override
	protected void checkoutMedia(Vector<String> labels) {
	}
	@Override
	protected void checkinMedia(Vector<String> labels) {
	}
	
	@Override
	public boolean gotAPI() {
		if (api != null) {
			return true;
		} else
			return false;
	}

	@Override
	public boolean isOpen() {
		if (openResult == 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Builds a fresh package from a new inventory. User cards are counted and the ID of the last
	 * one read is kept. A multi-part medium is added once, and each further transponder with the
	 * same label lowers its missing count. For example, with 3 parts all on the antenna, the count
	 * goes 2, then 1, then 0. Single-part media are added directly.
	 */
	private RFIDPackage getPackage() {
		RFIDPackage pack = new RFIDPackage();
		int itemPartsInPackage;
		int itemPartOfPackage;
		int transponder_count = api.bibInventory();
		Logger.getInstance().debug(getClass(), "transponder_count = " + transponder_count);
		String label;
		for (int idx = 0; idx < transponder_count; idx++) {
			if (api.bibGetIsUserCard(idx) == 1) {
				pack.nbrOfUserCards++;
				// Userid vorerst nur von einer Karte
				pack.userId = api.bibGetUserID(idx).getResultData();
			} else {
				// Medien ID
				label =  api.bibGetItemID(idx).getResultData();
				itemPartsInPackage = api.bibGetItemPartsInPackage(idx);
				itemPartOfPackage = api.bibGetItemPartOfPackage(idx);
				Logger.getInstance().debug(getClass(), "itemPartsInPackage of " + label + " = " + itemPartsInPackage);
				Logger.getInstance().debug(getClass(), "itemPartOfPackage of " + label + " = " + itemPartOfPackage);
				if (itemPartsInPackage > 1) {
					boolean labelExists = false;
					for (Object item : pack.medien) {
						RFIDPackage.Media media = (RFIDPackage.Media) item;
						if (media.label.equals(label)) {
							labelExists = true;
							media.missingMediaPackageItems--;
						}
					}
					if (!labelExists) {
						RFIDPackage.Media media = pack.new Media(0, label);
						pack.medien.add(media);
						media.missingMediaPackageItems = itemPartsInPackage - 1;
					}
				} else {
					pack.medien.add(pack.new Media(0, label));
				}
			}
		}
		Logger.getInstance().debug(getClass(), "detected " + pack.medien.size() + " media (packages)");
		return pack;
	}
	
	/**
	 * Loops until the inventory shows exactly one transponder, warning when there are zero or
	 * several and asking for confirmation with the current count. Cancelling returns false without
	 * writing; otherwise transponder 0 is initialised, given newId, and its pages are written.
	 */
	public boolean writeItemId(String newId, String medArtKb) {
		int transponderCount;
		boolean confirmed = true;
		while (confirmed && (transponderCount = api.bibInventory()) != 1) {
			if (transponderCount == 0)
				logWarn(R.getString("Fehlendes_Etikett"));		
			if (transponderCount > 1)
				logWarn(R.getString("Mehr_als_ein_Transponder"));		
			confirmed = StandardDialog
					.generalConfirme(
							null,
							R.getString("Ein_Transponder_erforderlich"), new String[] {
									R.getString("Bitte_legen_Sie_genau_ein_Medium"),
									R.getString("auf_die_Antenne.") + " (" + newId + ")",
									"",
									R.getString("Aktuelle_Transponderzahl") + ": " + transponderCount
									});
			if (!confirmed) {
				return false;
			}
		}
		api.bibInitItemLabel(0);
		api.bibSetItemID(0, newId);
		api.bibWriteChangedPages(0);

		return true;
	}

}

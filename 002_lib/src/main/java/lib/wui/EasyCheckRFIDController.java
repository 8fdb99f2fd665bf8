/*
 * Drives an EasyCheck RFID reader through a native library and turns the transponders it sees into
 * RFIDPackage objects for the surrounding RFID framework. runCore opens the reader, then polls the
 * item count over and over. Each non-empty read is built into a package and passed either to a
 * priority listener or to handlePackage. writeItemId, checkinMedia and checkoutMedia act on the
 * items currently on the antenna. Each of these calls GetNumberOfItemsJ before it reads or acts on
 * items by index.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.EasyCheckCommons;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.wuic.StandardDialog;

import java.io.File;
import java.util.Vector;

import lib.common.Global;
import lib.common.R;
import lib.data.DoMedArt;

import org.easycheck.EasyCheck;
import org.easycheck.TRPINFO_J;

public class EasyCheckRFIDController extends RFIDController {
	public static final int TRUE_VALUE = 1;
	public static final int FALSE_VALUE = 0;

	@Override
	public boolean gotAPI() {
		return true;
	}

	@Override
	public void runCore(DataObjectConstructionDetails details) throws Exception {
		// The DLL must sit in the working directory; if loading fails, the UnsatisfiedLinkError is
		// caught below, and both the loop and CloseReaderJ are skipped.
		String rfidResource = Global.getWorkingDirAbsolutPath() + File.separatorChar + "EasyCheckJ.dll";
		Logger.getInstance().debug(getClass(), "try to load " + rfidResource);

		try {
			System.load(rfidResource);

			while (isToRun()) {
				// Opening is retried once per second until it returns 0 or the run is stopped;
				// isOpen reports this same openResult.
				while (isToRun() && (openResult = EasyCheck.OpenReaderJ()) != 0) {
					idle(1000);
				}
				while (isToRun() && openResult == 0) {
					int rfiditems = 0;
					// rfiditems stays 0 when reading is disabled, so the package branch below is
					// skipped; in that case, or on 0 or -1004, recognizedItems is cleared and the
					// loop waits 50 ms.
					if (isToRun() && (!isToReadRFID() || (rfiditems = getNumberOfItems()) == 0)
							|| (rfiditems) == -1004) {
						recognizedItems.clear();
						idle(50);
					}
					if (rfiditems == -1001) {
						Logger.getInstance()
								.debug(getClass(),
										"RFID getNumberOfItems() caught -1001, maybe hardware has been switched off");
						logWarn(R.getString("RFID-Hardware_nicht_bereit"));
						// Polling continues after this; only the alive flag and the warning record
						// that the hardware is not ready.
						alive = false;
					}
					if (isToRun() && rfiditems > 0 && isToReadRFID()) {
						RFIDPackage pack = getPackage();
						// A priority listener receives the raw package, so the completeness
						// re-read and handlePackage are bypassed.
						if (priorityUserIdListener != null) {
							priorityUserIdListener.rfidEventOccurred(new RFIDEvent(pack));
						} else {
							// A second read after 50 ms happens when the package is incomplete, or
							// when it has no user card, the active inlay is not a
							// RuecknahmeListInlay, and not all media are lent; the second package
							// is handled whatever its state.
							if (!isAllComplete(pack)
									|| (pack.nbrOfUserCards == 0 && !(activeListInlay instanceof RuecknahmeListInlay) && !isAllLend(pack))) {
								// Give a shot, one more chance to provide the data
								// before the pack is eventually treated as recognized.
								idle(50);
								pack = getPackage();
								isAllComplete(pack);
							}
							handlePackage(pack);
						}
					}
				}
			}
			EasyCheck.CloseReaderJ();
		} catch (UnsatisfiedLinkError u) {
			Logger.getInstance().error(getClass(), u);
		}
		Logger.getInstance().debug(getClass(), "terminating RFID listening");
	}

	private int getNumberOfItems() {
		return EasyCheck.GetNumberOfItemsJ();
	}

	@Override
	public boolean isOpen() {
		return 0 == openResult;
	}

	/**
	 * User cards are counted, and the last one read becomes userId; every other item becomes a
	 * Media that keeps the GetItemJ result code.
	 */
	private RFIDPackage getPackage() {
		RFIDPackage pack = new RFIDPackage();
		TRPINFO_J rpinfo = null;

		int numberOfItems = EasyCheck.GetNumberOfItemsJ();
		for (int i = 0; i < numberOfItems; i++) {
			rpinfo = new TRPINFO_J();
			int result = EasyCheck.GetItemJ(i, rpinfo);

			if (rpinfo.getIsUserCard()==1) {
				pack.nbrOfUserCards++;
				pack.userId = rpinfo.getItemID();
			} else {
				pack.medien.add(pack.new Media(result, rpinfo.getItemID()));
			}
		}

		return pack;
	}
	
	/**
	 * Format mapping: StaticShortDescriptions[0] gives 1, [2] or "DVD" gives 2, and [3] gives 3;
	 * any other name leaves the format unset. A negative write result logs a warning and opens a
	 * confirm dialog, and the write repeats for as long as the user confirms.
	 */
	public boolean writeItemId(String ItemID, String formatName) {
		int result = -1;
		String explanationadd = null;
		do {
			TRPINFO_J rpinfo = new TRPINFO_J();

			int checkoutallowed = 1;
			
			EasyCheck.GetNumberOfItemsJ();
			rpinfo.setIsUserCard(0);
			rpinfo.setCheckoutAllowed(checkoutallowed);

			rpinfo.setItemID(ItemID);
			if (DoMedArt.StaticShortDescriptions[0].equals(formatName)) {
				rpinfo.setMediaFormat(1);
			} else if (DoMedArt.StaticShortDescriptions[2].equals(formatName)) {
				rpinfo.setMediaFormat(2);
			} else if ("DVD".equals(formatName)) {
				rpinfo.setMediaFormat(2);
			} else if (DoMedArt.StaticShortDescriptions[3].equals(formatName)) {
				rpinfo.setMediaFormat(3);
			}
			result = EasyCheck.WriteMediaPackageJ(rpinfo);
			if (result < 0) {
				logWarn("writeItemId returned " + result + " for ID " + ItemID
						+ EasyCheckCommons.getExplanationAdd(result));
			}
			explanationadd = EasyCheckCommons.getExplanationAdd(Integer.valueOf(result));
		} while (result < 0 && StandardDialog
				.generalConfirme(
						null,
						R.getString("Ein_Transponder_erforderlich"),
						new String[] { R.getString("Bitte_legen_Sie_genau_ein_Medium"),
								R.getString("auf_die_Antenne.") + " (" + ItemID + ")", "",
								"writeItemId " + R.getString("RFID-Aktion_fehlgeschlagen_mit_Code")
										+ ": " + result + EasyCheckCommons.getExplanationAdd(result),
								((explanationadd != null) ? ("(" + explanationadd + ")") : "") }));
		// The first item reports its part count; for example, nop 3 logs "3 … (Medienpaket)",
		// while 0 or 1 logs only the number.
		if (result >= 0) {
			int numberOfItems = EasyCheck.GetNumberOfItemsJ();
			if (numberOfItems > 0) {
				TRPINFO_J rpinfo = new TRPINFO_J();
				EasyCheck.GetItemJ(0, rpinfo);
				int nop = rpinfo.getNumberOfParts();
				if (nop > 1) {
					log(Integer.toString(nop) + " " + R.getString("Transponder_beschrieben_mit_Nummer") + " "
							+ ItemID + " (" + R.getString("Medienpaket") + ")");
				} else {
					log(R.getString("Transponder_beschrieben_mit_Nummer") + " " + ItemID);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void checkinMedia(Vector<String> mediaToCheckIn) {
		int numberOfItems = EasyCheck.GetNumberOfItemsJ();
		for (int i = 0; i < numberOfItems; i++) {
			TRPINFO_J rpinfo = new TRPINFO_J();
			int result = EasyCheck.GetItemJ(i, rpinfo);
			// A -1005 result is skipped without a log entry, and other negative codes are warned
			// about; an item whose ID is in the vector is checked in by its current index.
			if (result != -1005) {
				if (result < 0) {
					logWarn("Error using GetItemJ " + result + EasyCheckCommons.getExplanationAdd(result));
				} else {
					if (mediaToCheckIn.contains(rpinfo.getItemID())) {
						result = EasyCheck.CheckinItemJ(i);
						if (result != 0) {
							logWarn("Check in returned " + result + EasyCheckCommons.getExplanationAdd(result));
						}
					}
				}
			}
		}
	}
	/**
	 * Works the same way as checkinMedia but calls CheckoutItemJ, and the warning also names the
	 * item ID.
	 */
	protected void checkoutMedia(Vector<String> mediaToCheckOut) {
		int numberOfItems = EasyCheck.GetNumberOfItemsJ();
		for (int i = 0; i < numberOfItems; i++) {
			TRPINFO_J rpinfo = new TRPINFO_J();
			int result = EasyCheck.GetItemJ(i, rpinfo);
			if (result != -1005) {
				if (result < 0) {
					logWarn("Error using GetItemJ " + result + EasyCheckCommons.getExplanationAdd(result));
				} else {
					if (mediaToCheckOut.contains(rpinfo.getItemID())) {
						result = EasyCheck.CheckoutItemJ(i);
						if (result != 0) {
							logWarn("Check out returned " + result + EasyCheckCommons.getExplanationAdd(result)
									+ " for " + rpinfo.getItemID());
						}
					}
				}
			}
		}
	}
}

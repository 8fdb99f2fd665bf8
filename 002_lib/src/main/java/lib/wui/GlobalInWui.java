/*
 * Process-wide desktop singleton that extends the standard window-context base with session
 * resources: the current user, plus reader, connection and ID-manager lookups that it delegates to
 * Global. createGlobalDataObjects swaps in a listening user and, when the RFID module is on under
 * Windows, probes for a reader controller and starts it; destroyGlobalDataObjects later tears down
 * the user, the list frames and that controller. Reader-selection, card, notification and deletion
 * dialogs are created lazily and cached in fields, and identifyByBarcodeEnterDialog2 chooses among
 * them by parameter. One user book list is cached for isToIssue, and only the first runtime
 * exception is reported as a prefilled mail draft or by opening the log file.
 */
package lib.wui;

import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.Mail;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.io.File;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import lib.common.CurrentUser;
import lib.common.CurrentUserListening;
import lib.common.DataManager;
import lib.common.DesktopExtendedSessionResources;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.IssueDecider;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoLeser;
import lib.data.DoMedArt;

public class GlobalInWui extends GlobalInWuicStd implements
		DesktopExtendedSessionResources, 
		ExtendedDataObjectConstructionDetails,
		IssueDecider {
	
	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
	 * initialisation runs that construction once, even across threads.
	 */
	private static class InstanceHolder {
		public static final GlobalInWui INSTANCE = new GlobalInWui();
	}
	
	public static final GlobalInWui getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private CurrentUser currentUser;
	private DataManager.UserBookList ubl;
	
	private RFIDController rfid;
	
	private DlAusweis dlAusweis;
	private DlLeserSl dlLeserSl;
	private DlLeserSlFew dlLeserSlFew;
	private DlLeserBenachrichtigung dlLeserBenachrichtigung;
	private DlMedienDelConf dlMedienDelConf;
	
	private long lastUserMessageTimeMillis;
	private int lastUserMessageNi;
	
	/**
	 * Starts with a plain CurrentUser for the OS login name; createGlobalDataObjects later
	 * replaces it with a CurrentUserListening for the same name.
	 */
	private GlobalInWui() {
		super();
		setCurrentUser(new CurrentUser(
				System.getProperty("user.name"),
				Global.getInstance().opacUser));
	}
	
	public void createGlobalDataObjects() {
		super.createGlobalDataObjects();
		setCurrentUser(new CurrentUserListening(
				System.getProperty("user.name"),
				Global.getInstance().opacUser));
		Logger.getInstance().debug(getClass(), "java.class.path = " + System.getProperty("java.class.path"));
		Logger.getInstance().debug(getClass(), "java.library.path = " + System.getProperty("java.library.path"));
		
		// Probing happens only with the RFID module enabled on Windows; otherwise rfid is left
		// untouched by this method.
		if (Global.isRfidModule() && Global.isWindowsPlatform()) {
			
			boolean rfidAvailable = false;
			
			// Probes run in a fixed order and the first hit wins: the org.easycheck class (x86
			// only), then EasyCheckRFIDController2.isAvailable(), then the jalrofen class.
			// Reordering them changes which controller is chosen when several are present.
			if (!rfidAvailable && GlobalStd.isX86()) {
				
				String EASYCHECK = "org.easycheck.EasyCheck";
				try {
					Logger.getInstance().debug(getClass(), "Looking for class " + EASYCHECK);
					// Class.forName only checks that the class can be loaded; a
					// ClassNotFoundException leaves rfidAvailable false so the next probe runs.
					Class.forName(EASYCHECK);
					rfid = new EasyCheckRFIDController();
					// Each controller gets the same listener, which only prints the user id of
					// lend results to standard output.
					rfid.setRFIDListener(new RFIDController.RFIDListener() {
						public void rfidEventOccurred(RFIDController.RFIDEvent e) {
							if (e.getResult() != null && e.getResult().isLend()) {
								System.out.println("heard about " + e.getResult().userId);
							}
						}
					});
					Logger.getInstance().debug(getClass(), "easycheck dll available");
					rfidAvailable = true;
				} catch (ClassNotFoundException e) {
					Logger.getInstance().debug(getClass(), "class " + EASYCHECK + " not found");
				}
			}
			
			if (!rfidAvailable && EasyCheckRFIDController2.isAvailable()) {
				Logger.getInstance().debug(getClass(), "easycheck exe available");
				rfid = new EasyCheckRFIDController2();
				rfid.setRFIDListener(new RFIDController.RFIDListener() {
					public void rfidEventOccurred(RFIDController.RFIDEvent e) {
						if (e.getResult() != null && e.getResult().isLend()) {
							System.out.println("heard about " + e.getResult().userId);
						}
					}
				});
				rfidAvailable = true;
			}
			
			if (!rfidAvailable) {
				String JALROFEN = "jalrofen.JalroFen";
				try {
					Logger.getInstance().debug(getClass(), "Looking for class " + JALROFEN);
					Class.forName(JALROFEN);
					rfid = new BibliothecaRFIDController();
					rfid.setRFIDListener(new RFIDController.RFIDListener() {
						public void rfidEventOccurred(RFIDController.RFIDEvent e) {
							if (e.getResult() != null && e.getResult().isLend()) {
								System.out.println("heard about " + e.getResult().userId);
							}
						}
					});
					rfidAvailable = true;
				} catch (ClassNotFoundException e) {
					Logger.getInstance().debug(getClass(), "class " + JALROFEN + " not found");
				}
			}
			
			// Without a hit, rfid is set to null, so gotRFID returns false and
			// destroyGlobalDataObjects skips closing a controller.
			if (rfidAvailable) {
				Logger.getInstance().debug(getClass(), "RFID API available");
				rfid.start();
			} else {
				Logger.getInstance().debug(getClass(), "RFID API not available");
				rfid = null;
			}
			
		}
		
	}
	
	/**
	 * Closes the cached selection, card and deletion-confirmation dialogs; the fields keep their
	 * references, so the getters below return these same instances afterwards.
	 */
	public void closeDialogs() {
		if (dlAusweis != null) {
			dlAusweis.closeInstance();
		}
		if (dlLeserSl != null) {
			dlLeserSl.closeInstance();
		}
		if (dlLeserSlFew != null) {
			dlLeserSlFew.closeInstance();
		}
		if (dlMedienDelConf != null) {
			dlMedienDelConf.closeInstance();
		}
	}

	/**
	 * Base teardown runs first, then the current user, the static list frames and, if one was
	 * started, the RFID controller.
	 */
	public void destroyGlobalDataObjects() {
		super.destroyGlobalDataObjects();
		getCurrentUser().destroy();
		FrAuslSl.close();
		FrVerlSl.close();
		FrRunaSl.close();
		FrRunaSlIndiv.close();
		FrAccountSl.close();
		if (rfid != null) {
			rfid.close();
		}
	}
	
	public JFrame getMainWindow() {
		return Main.getMainMenu();
	}

	public String getAppResStr(String resourceKey) {
		return R.getString(resourceKey);
	}
	
	/**
	 * True only when a controller was chosen and it also reports its API as available.
	 */
	public boolean gotRFID() {
		if (rfid != null && rfid.gotAPI()) {
			return true;
		} else {
			return false;
		}
	}
	
	public RFIDController getRFIDController() {
		return rfid;
	}
	
	/**
	 * Single-entry cache: the stored list is reused only when both reader number and preview flag
	 * match, otherwise DataManager builds a new one with this object as issue decider. Example:
	 * calls (5,false), (5,false), (5,true) load, reuse, then load again.
	 */
	public DataManager.UserBookList getUserBookList(int leserNi, boolean preview) {
		if (ubl == null || ubl.getLeserNi() != leserNi || ubl.isPreview() != preview) {
			ubl = Global.getInstance().getDataManager().getUserBookList(leserNi, this, preview);
		}
		return ubl;
	}
	
	/**
	 * With no similar book lists every title counts as issuable; otherwise only a title found in
	 * one of them does. Example: lists [10,11] and [20] give true for 20 and false for 30.
	 */
	public boolean isToIssue(int katalogNi, int leserNi, boolean preview) {
		DataManager.UserBookList ubl = getUserBookList(leserNi, preview);
		if (ubl.getSimilarBooklists().size() == 0) {
			return true;
		} else {
			for (DataManager.UserBookList.SimilarBookList sb : ubl.getSimilarBooklists()) {
				for (DataManager.UserBookList.Book book : sb) {
					if (book.getKatalogNi() == katalogNi) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Four short descriptions, at indexes 0, 2, 11 and 12 of DoMedArt.StaticShortDescriptions, map
	 * to image files. The icon is returned with the code as its description; an unmapped code, a
	 * missing image or a load status of ERRORED returns the code string itself instead.
	 */
	public Object getMedartObject(String medArtKb) {
		String imageName = null;
		if (DoMedArt.StaticShortDescriptions[0].equals(medArtKb)) {
			imageName = "book.png";
		} else if (DoMedArt.StaticShortDescriptions[2].equals(medArtKb)) {
			imageName = "cd.png";
		} else if (DoMedArt.StaticShortDescriptions[11].equals(medArtKb)) {
			imageName = "dvd.png";
		} else if (DoMedArt.StaticShortDescriptions[12].equals(medArtKb)) {
			imageName = "bd.png";
		}
		ImageIcon icon = null;
		if (imageName != null && 
				(icon = getImageIcon(imageName)) != null && 
				icon.getImageLoadStatus() != MediaTracker.ERRORED) {
			icon.setDescription(medArtKb);
			return icon;
		} else {
			return medArtKb;
		}
	}
	
	/**
	 * Both overloads share one field, so the owner given on the first call wins and later owners
	 * are ignored.
	 */
	public DlLeserSl getDlLeserSl(java.awt.Frame ownerFrame) {
		if (dlLeserSl == null) {
			dlLeserSl = new DlLeserSl(ownerFrame, getIdentifiedReader());
		}
		return dlLeserSl;
	}

	public DlLeserSl getDlLeserSl(MustDialog ownerDialog) {
		if (dlLeserSl == null) {
			dlLeserSl = new DlLeserSl(ownerDialog, getIdentifiedReader());
		}
		return dlLeserSl;
	}
	
	/**
	 * Same lazy, first-owner-wins caching as getDlLeserSl, in a separate field.
	 */
	public DlLeserSlFew getDlLeserSlFew(java.awt.Frame ownerFrame) {
		if (dlLeserSlFew == null) {
			dlLeserSlFew = new DlLeserSlFew(ownerFrame, getIdentifiedReader());
		}
		return dlLeserSlFew;
	}

	public DlLeserSlFew getDlLeserSlFew(MustDialog ownerDialog) {
		if (dlLeserSlFew == null) {
			dlLeserSlFew = new DlLeserSlFew(ownerDialog, getIdentifiedReader());
		}
		return dlLeserSlFew;
	}

	public DlMedienDelConf getDlMedienDelConf(java.awt.Frame ownerFrame) {
		if (dlMedienDelConf == null) {
			dlMedienDelConf = new DlMedienDelConf(ownerFrame, this);
		}
		return dlMedienDelConf;
	}
	
	/**
	 * Defaults to refusing banned readers.
	 */
	public boolean identifyByBarcodeEnterDialog(
			IdentifiedReader identifiedReader, 
			Frame ownerFrame) {
		return identifyByBarcodeEnterDialog(identifiedReader, ownerFrame, false);
	}

	public boolean identifyByBarcodeEnterDialog(
			IdentifiedReader identifiedReader, 
			Frame ownerFrame,
			boolean acceptBannedReader) {
		return identifyByBarcodeEnterDialog2(identifiedReader, ownerFrame, acceptBannedReader).isIdentified();
	}
		
	/**
	 * With CHOOSE_USER set to "true", a list dialog is shown: DlLeserSl when USER_SELECTION_TYPE
	 * is "C", otherwise DlLeserSlFew. A null chosen identifier means nothing was picked. Without
	 * CHOOSE_USER, the card dialog DlAusweis is used instead.
	 */
	public IdentificationResult identifyByBarcodeEnterDialog2(
			IdentifiedReader identifiedReader, 
			Frame ownerFrame,
			boolean acceptBannedReader) {
		if ("true".equals(Parameter.getInstance().getValue(Parameter.CHOOSE_USER))) {
			if ("C".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))) {
				DlLeserSl dlLeserSl = getDlLeserSl(ownerFrame);
				dlLeserSl.setVisible(true, acceptBannedReader);
				if (dlLeserSl.getChosenIdentifier() == null) {
					identifiedReader.identified = false;
					return new IdentificationResult(false);
				} else {
					// identifiedReader must be loaded first, because the current reader is then
					// loaded from its integer identify value.
					identifiedReader.load(dlLeserSl.getChosenIdentifier());
					getCurrentReader().load(identifiedReader.getIdentifyValueInt());
					identifiedReader.identified = true;
					return new IdentificationResult(true);
				}
			} else {
				DlLeserSlFew dlLeserSl = getDlLeserSlFew(ownerFrame);
				dlLeserSl.setVisible(true, acceptBannedReader);
				if (dlLeserSl.getChosenIdentifier() == null) {
					identifiedReader.identified = false;
					return new IdentificationResult(false);
				} else {
					identifiedReader.load(dlLeserSl.getChosenIdentifier());
					getCurrentReader().load(identifiedReader.getIdentifyValueInt());
					identifiedReader.identified = true;
					return new IdentificationResult(true);
				}
			}
		} else {
			// The card dialog is bound to the identifiedReader passed on the first call and reused
			// afterwards. When not identified, the result carries true as its second flag; when
			// identified, it carries the dialog's cancel state.
			if (dlAusweis == null) {
				dlAusweis = new DlAusweis(ownerFrame, identifiedReader);
			}
			dlAusweis.setVisible(true, acceptBannedReader);
			if(!dlAusweis.isIdentified()) {
				return new IdentificationResult(false, true);
			} else {
				getCurrentReader().load(identifiedReader.getIdentifyValueInt());
				identifiedReader.identified = true;
				return new IdentificationResult(true, dlAusweis.isCanceled());
			}
		}
	}
		
	/**
	 * Shows the message, with a sound, when the reader differs from the last one shown or more
	 * than 300000 ms have passed. The timestamp is refreshed on every call, including suppressed
	 * ones. Example: the same reader at 0, 4 and 8 minutes is shown only once, since each gap is 4
	 * minutes.
	 */
	public void presentUserMessage(Frame ownerFrame, Identifier identifier) {
		if (identifier.getIntIdentifier() != lastUserMessageNi || 
				(System.currentTimeMillis() - lastUserMessageTimeMillis) > (5 * 60 * 1000) /* 5 Minuten */) {
			Global.getInstance().playSoundConcerning("bus_horn.wav");
			if (dlLeserBenachrichtigung == null) {
				dlLeserBenachrichtigung = new DlLeserBenachrichtigung(ownerFrame);
			}
			dlLeserBenachrichtigung.present(identifier);
			lastUserMessageNi = identifier.getIntIdentifier();
		}
		lastUserMessageTimeMillis = System.currentTimeMillis();
	}
	
	public void presentUserNoticeIfExistsAndActivated(Frame ownerFrame,
			DoLeser doLeser) {
		// Notes are shown only when USER_NOTE is "P" and the reader's Notizen text is not empty.
		if ("P".equals(Parameter.getInstance().getValue(Parameter.USER_NOTE)) && 
				!"".equals(doLeser.getText("Notizen"))) {
			StandardDialog.presentText(ownerFrame, 
					new String[] {doLeser.getText("Notizen")},
					getAppResStr("Lesernotizen"));
		}
	}
	
	/*
	 * DesktopExtendedSessionResources implementation
	 */
	
	public CurrentUser getCurrentUser() {
		return currentUser;
	}
	
	public void setCurrentUser(CurrentUser currentUser) {
		this.currentUser = currentUser;
	}
	
	@Override
	public DoLeser getCurrentReader() {
		return Global.getInstance().getGlobalCurrentReader();
	}
	
	@Override
	public IdentifiedReader getIdentifiedReader() {
		return Global.getInstance().getGlobalIdentifiedReader();
	}
	
	@Override
	public Connection getConnection() {
		return Global.getInstance().getMainConnection();
	}

	@Override
	public IdManager getIdManager() {
		return Global.getInstance().getIdManager();
	}

	/**
	 * Falls back to the OS login name when no current user is set.
	 */
	@Override
	public String getUserName() {
		if (getCurrentUser() != null) {
			return getCurrentUser().getUserName();
		} else {
			return System.getProperty("user.name");
		}
	}

	private String lastReservation;

	public void setLastReservation(String lastReservation) {
		this.lastReservation = lastReservation;
	}
	
	/**
	 * Stores the pair as "katalogNi/leserNi", e.g. 42 and 7 become "42/7".
	 */
	public void setLastReservation(int katalogNi, int leserNi) {
		setLastReservation(new StringBuilder(
				Integer.toString(katalogNi)).append("/").append(
				Integer.toString(leserNi)).toString());
	}

	public String getLastReservation() {
		return lastReservation;
	}

	/*
	 * ExtendedDataObjectConstructionDetails implementation
	 */
	
	private Exception alreadyMailedException;
	/**
	 * After base handling, only the first exception is reported, and only when Global reports the
	 * actual version and a database connection. If mail editing is unsupported or fails, the
	 * application.log file in the user data directory is opened instead. alreadyMailedException is
	 * set in every branch, including when no desktop is supported, so later exceptions are not
	 * reported.
	 */
	@Override
	public void handleRuntimeException(Exception e) {
		super.handleRuntimeException(e);
		if (alreadyMailedException == null && 
				Global.getInstance().isActualVersion() && 
				Global.getInstance().isDbConnected()) {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
				Vector<String> body = new Vector<>();
				body.add("Sehr geehrte Perpustakaan-Entwickler,");
				body.add("");
				body.add("gerade ist bei mir ein Fehler aufgetreten, siehe Ausschnitt aus der Log-Datei unten.");
				body.add("Mit dieser E-Mail m\u00f6chte ich Sie unterst\u00fctzen, auf den Fehler entsprechend zu reagieren.");
				body.add("");
				body.add("Mit freundlichem Gru\u00df");
				body.add("Ein Perpustakaan-Anwender");
				body.add("");
				body.add("--------------------------------------------------------------------------------------------");
				body.add("");
				body.add(new StringBuilder().append(e.getClass().getSimpleName()).append(" in Version ").append("6.2.043").
						append(" on ").append(System.getProperty("os.name")).toString());
				body.add("");
				body.add("stack:");
				int counter = 0;
				for (StackTraceElement el : e.getStackTrace()) {
					// The counter rises on every element, so only the first 10 frames are added as
					// "class / method / line".
					if (++counter <= 10) {
						body.add(new StringBuilder().append(el.getClassName()).append(" / ").append(el.getMethodName()).append(" / ").append(el.getLineNumber()).toString());
					}
				}
				body.add("");
				body.add("context:");
				String[] lastDebugs = Logger.getInstance().getLastDebugs();
				// Takes at most the last 10 debug lines: 25 entries give indexes 15 to 24, and 4
				// entries give 0 to 3.
				int begin = lastDebugs.length - 10;
				if (begin < 0) begin = 0;
				for (int i = begin; i < lastDebugs.length; i++) {
					body.add(lastDebugs[i]);
				}
				// Global.isEsov() selects which of two fixed recipients the draft is addressed to.
				String recipient = Global.isEsov() ? "support@customer.example" : "mail@vendor.example";
				if (!Mail.editMail(recipient, "Perpustakaan Fehlermeldung", body)) {
					openFileGetException(
							Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log");
				}
			} else if (Desktop.isDesktopSupported()) {
				openFileGetException(
						Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log");
			}
			alreadyMailedException = e;
		}
	}

	/**
	 * Both exceedance handlers open a new, uncached DlExceedance each time and differ only in the
	 * integer argument.
	 */
	public void handleCatalogExceedance(java.awt.Frame ownerFrame) {
		new DlExceedance(ownerFrame, 0).setVisible(true);
	}

	public void handleReaderExceedance(java.awt.Frame ownerFrame) {
		new DlExceedance(ownerFrame, 1).setVisible(true);
	}
	
}

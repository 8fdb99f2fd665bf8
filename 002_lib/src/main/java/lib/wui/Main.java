/*
 * Starts the desktop application. main copies command-line flags into global state and constructs
 * Main, whose init runs the whole startup sequence while a LoadFrame shows progress. init sets
 * language, look and feel, fonts, logging and user folders, then gets a database connection,
 * either by creating a local one or by waiting for a server. It brings the schema up to date
 * through TableCreator, loads parameters, and checks the licence and the user login. Finally it
 * builds the MainMenu and starts background threads. Most later steps run only when
 * isDbConnected() holds and dataBaseState is not 9, so a startup without a database still reaches
 * the menu, with less set up.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.TermSwapperViaDB;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.middle.Forms;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Callback;
import de.lorvatra.util.Crypt;
import de.lorvatra.util.MainUtil;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.ChoiceManager;
import de.lorvatra.wuic.DBWaitDialog;
import de.lorvatra.wuic.DataSelectDialog;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.InactivityWatcher;
import de.lorvatra.wuic.LoadFrame;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TableCreationUI;
import de.lorvatra.wuic.UserPasswordDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.UIManager;

import lib.common.ApplLicence;
import lib.common.BackupDB;
import lib.common.CleanThread;
import lib.common.DbRepair;
import lib.common.Global;
import lib.common.HTTPSynchThread;
import lib.common.MabWatcher;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.common.ReservationWatcher;
import lib.common.TableCreator;
import lib.data.ChangeLog;
import lib.data.DoLeser;
import lib.data.DoTermReplaCached;
import lib.data.DoUser;

public final class Main extends MainStd {

	/**
	 * The single current menu window. rebuildMainMenu replaces it, getMainMenu returns it, and
	 * extendFunctions and the end of init call into it, so it is null until rebuildMainMenu has
	 * run once.
	 */
	private static MainMenu mainMenu;
	private static Toolkit thisToolkit;

	/**
	 * Kept as a field, not a local, because the anonymous Callback created in the same expression
	 * has to hide this dialog; a local variable could not be referenced there before its
	 * assignment completes.
	 */
	private DBWaitDialog dbWaitDialog;

	/**
	 * Argument positions used across startup: 0 is compared with "OPAC", 1 is the browser path, 2
	 * goes to ParamLoc.create, 3 to Global.dynamicSpecials, 4 is an optional colour file and 5 an
	 * optional home directory.
	 */
	public static void main(String[] args) {
		thisToolkit = Toolkit.getDefaultToolkit();

		// Only the exact, case-sensitive text "OPAC" sets opacUser; any other value or a missing
		// argument leaves it false.
		Global.getInstance().opacUser = "OPAC".equals(MainUtil.getArg(args, 0));
		GlobalStd.browserPath = MainUtil.getArg(args, 1);

		// All startup work happens inside this constructor, so main returns only after init has
		// finished or one of its System.exit calls has ended the process.
		new Main(args);

		@SuppressWarnings("unused")
		Class<BackupDB> backupDBClass = BackupDB.class; // to assure that class is part of Jar

	}

	private static void presentArgs(String[] args) {
		StandardDialog.presentText(null, args, "main args");
	}

	/**
	 * Writes every JVM system property and the default time zone to the log; init calls it only
	 * when debugging is enabled for this class.
	 */
	public void showProperties() {
		Properties props = System.getProperties();
		Enumeration<?> names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Logger.getInstance().info(Main.class,
					name + " = " + System.getProperty(name));
		}
		Logger.getInstance().info(getClass(),
				"TimeZone.getDefault() = " + TimeZone.getDefault());
	}
	/**
	 * Debug diagnostic: logs the main connection's client info, then parses the fixed date
	 * 17.12.2006 in several ways (MustDateField, a default dd.MM.yyyy format, and the same format
	 * after its raw offset is set to 0). It logs the resulting millisecond values and the WHERE
	 * clauses each one produces, so time-zone shifts in date handling can be compared side by
	 * side.
	 */
	public void showProperties2() {
		try {
			Properties props = Global.getInstance().getMainConnection().getClientInfo();
			Logger.getInstance().info(props.size() + " connection client properties");
			Enumeration<?> names = props.propertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				Logger.getInstance().info(Main.class,
						name + " = " + props.getProperty(name));
			}
		} catch (SQLException e1) {
			// A failure to read client info is only logged; the date diagnostics below still run.
			Logger.getInstance().error(getClass(), e1);
		}
		SimpleDateFormat dateFormatForOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String dateInput = "17.12.2006";
		Logger.getInstance().info(getClass(), "interpreting " + dateInput + " now:");
		MustDateField mdf = new MustDateField();
		mdf.setTextAsEditBeginValue(dateInput);
		System.out.println("MustDateField = " + mdf.getSqlDate().getTime() + " / "
				+ dateFormatForOutput.format(Long.valueOf(mdf.getSqlDate().getTime())));
		DateFormat dateFormatddMMyyyy = new SimpleDateFormat("dd.MM.yyyy");
		Logger.getInstance().info(getClass(),
				"time zone raw offset = " + dateFormatddMMyyyy.getTimeZone().getRawOffset());
		try {
			Date defaultParseDate = dateFormatddMMyyyy.parse(dateInput);
			Logger.getInstance().info(getClass(), "dateFormatddMMyyyy parsing = " + defaultParseDate.getTime() + " / "
					+ dateFormatForOutput.format(Long.valueOf(defaultParseDate.getTime())));
			// The offset is changed only when it is positive, so with a zero or negative offset
			// both parse results are produced with the same format.
			if (dateFormatddMMyyyy.getTimeZone().getRawOffset() > 0) {
				dateFormatddMMyyyy.getTimeZone().setRawOffset(0);
				Logger.getInstance().info(getClass(),
						"time zone raw offset changend to " + dateFormatddMMyyyy.getTimeZone().getRawOffset());
			}
			Date gmtParseDate = dateFormatddMMyyyy.parse(dateInput);
			Logger.getInstance().info(getClass(), "dateFormatddMMyyyy parsing = " + gmtParseDate.getTime() + " / "
					+ dateFormatForOutput.format(Long.valueOf(gmtParseDate.getTime())) + " after switching to GMT");
			Logger.getInstance().info(getClass(), "LocalDate = " + gmtParseDate.getTime() + " / "
					+ dateFormatForOutput.format(Long.valueOf(gmtParseDate.getTime())) + " after switching to GMT");

			DoLeser doLeser = new DoLeser();
			WhereCondition wc = new WhereCondition(doLeser);
			wc.append("SearchDate", mdf.getSqlDate(), doLeser);
			Logger.getInstance().info(getClass(), "where condition result by MustDateField = " + wc.toString());
			wc = new WhereCondition(doLeser);
			wc.append("SearchDate", new java.sql.Date(defaultParseDate.getTime()), doLeser);
			Logger.getInstance().info(getClass(), "where condition result by default date format = " + wc.toString());
			wc = new WhereCondition(doLeser);
			wc.append("SearchDate", new java.sql.Date(gmtParseDate.getTime()), doLeser);
			Logger.getInstance().info(getClass(), "where condition result by GMT date format = " + wc.toString());
			Logger.getInstance().info(getClass(), "new java.sql.Date(System.currentTimeMillis()) = "
					+ new java.sql.Date(System.currentTimeMillis()) + " / "
					+ dateFormatForOutput.format(new java.sql.Date(System.currentTimeMillis())));
			Logger.getInstance().info(getClass(), "LocalDate.now() = "
					+ java.sql.Date.valueOf(LocalDate.now()).getTime() + " / "
					+ dateFormatForOutput.format(java.sql.Date.valueOf(LocalDate.now())));
			Logger.getInstance().info(getClass(), "LocalDate.now(ZoneId.of(\"Z\")) = "
					+ java.sql.Date.valueOf(LocalDate.now(ZoneId.of("Z"))).getTime() + " / "
					+ dateFormatForOutput.format(java.sql.Date.valueOf(LocalDate.now(ZoneId.of("Z")))));
			Logger.getInstance().info(getClass(), "Instant.now().toEpochMilli() = " + Instant.now().toEpochMilli() + " / "
					+ dateFormatForOutput.format(new java.sql.Date(Instant.now().toEpochMilli())));
		} catch (ParseException e) {
			Logger.getInstance().error(getClass(), e);
		}


	}

	/**
	 * Hides the old menu, if any, then registers the new one both as the global message receiver
	 * and as the main frame, so later messages and dialogs attach to the current window.
	 */
	public static void rebuildMainMenu() {
		if (mainMenu != null) {
			mainMenu.setVisible(false);
		}
		mainMenu = new MainMenu();
		Global.getInstance().setGlobalMessageReceiver(mainMenu);
		MainStd.setMainFrame(mainMenu);
		mainMenu.setVisible(true);
	}

	public static MainMenu getMainMenu() {
		return mainMenu;
	}

	public Main(String[] args) {
		init(args);
	}

	/**
	 * Runs the startup steps strictly in order. Look-and-feel and UI font changes come before any
	 * window is built, the connection comes before schema checks, parameters are loaded before
	 * licence and login checks, and the menu is built only after that. Several branches end the
	 * process with System.exit(0).
	 */
	private void init(String[] args) {
		ApplLicence.setLicenceType(7);
		// Argument 5 has a null default here, so the home directory is changed only when the
		// argument is given.
		String specialHomeDir = MainUtil.getArg(args, 5, null);
		if (specialHomeDir != null) {
			Global.setHomeDir(specialHomeDir);
		}
		new File(Global.getPerpustakaanUserDataDir()).mkdirs();
		ParamLoc.create(MainUtil.getArg(args, 2));
		Global.dynamicSpecials = MainUtil.getArg(args, 3);
		// The language is forced and the resource strings are rebuilt only when it differs from
		// the default, so later R.getString calls return text in the chosen language.
		if (Global.getLanguage() != Global.getDefaultLanguage()) {
			GlobalInWui.getInstance().forceLanguage(Global.getLanguage());
			R.build(Global.getLanguage());
		}

		String lookAndFeelName = Global.getInstance().getParametersFromPropertyFiles()
				.getValue(Parameter.LOOK_AND_FEEL);
		// An empty LOOK_AND_FEEL property falls back to the system look and feel; the colour file
		// read further down may still override either.
		if (lookAndFeelName.length() > 0) {
			Global.setLookAndFeel(lookAndFeelName);
		} else {
			setSystemLookAndFeel();
		}
		Font refFont = (new JLabel()).getFont();
		// For language code 6 the font family is replaced by a fixed one. Otherwise the family and
		// style of a fresh JLabel are kept, and in both cases only the size comes from the
		// property files.
		if (6 == Global.getLanguage()) {
			GlobalInWuicStd.setUIFont(
					new Font("MS Song", refFont.getStyle(), Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
		} else {
			GlobalInWuicStd.setUIFont(
					new Font(refFont.getName(), refFont.getStyle(), Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
		}

		String logFilePath = "debug.txt";
		Logger.setDebugFilePath(logFilePath);
		// The application log is opened here with launch details; it may be closed and reopened
		// further down once database parameters are known.
		Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log", true,
				getLaunchInfo());

		String specialWordFolder = Global.getInstance().getParametersFromPropertyFiles()
				.getValue(Parameter.SPECIAL_WORDPROCESSING_DATA_FOLDER);
		// The word-processing data folder is changed only when the property is non-empty.
		if (!"".equals(specialWordFolder)) {
			Logger.getInstance().debug(getClass(), "setting special word folder = " + specialWordFolder);
			AbstractWordProcessing.dataFolder = specialWordFolder;
		}

		if (Logger.getInstance().isDebugged(getClass())) {
			showProperties();
		}

		LoadFrame loadFrame = new LoadFrame(
				"./bin/images/" + (Global.getInstance().opacUser ? "OpacStart.png" : "LibStart.png"), 213, 257);
		loadFrame.setStatusText(R.getString("Initialisiere_...") + " (1)");

		new File(Global.getPerpustakaanUserDataDir() + File.separatorChar + "Statistik").mkdirs();
		new File(Global.getPerpustakaanUserDataDir() + File.separatorChar + "mabimport").mkdirs();
		new File(Global.getPerpustakaanUserDataDir() + File.separatorChar + "Literaturlisten").mkdirs();
		new File(Global.getPerpustakaanUserDataDir() + File.separatorChar + "Ausleihen").mkdirs();
		new File(Global.getPerpustakaanUserLayoutDir()).mkdirs();

		// make look and feel changes before MainMenu
		File colorFile;
		// The colour file comes from argument 4 when present, otherwise from Colors.csv in the
		// all-users data directory; a missing file is simply skipped.
		String colorFilePath = MainUtil.getArg(args, 4);
		if (colorFilePath != null) {
			colorFile = new File(colorFilePath);
		} else {
			colorFile = new File(Global.getInstance().getPerpustakaanAllUserDataDir(), "Colors.csv");
		}
		if (colorFile.exists()) {
			try {
				Logger.getInstance().debug(getClass(), "using color definitions in " + colorFile.getPath());
				DataTextObjectWithDelimiter colorIn = new DataTextObjectWithDelimiter(colorFile.getPath());
				// Each row is read by field position. A row whose first field equals "LaF", in any
				// case, switches the look and feel to field 2. A row with exactly four fields puts
				// a Color built from fields 2 to 4 under the key in field 1; for example key, 200,
				// 220, 255 gives that RGB colour. All other rows are ignored.
				while (colorIn.nextRow()) {
					if ("LaF".equalsIgnoreCase(colorIn.getText(1))) {
						Global.setLookAndFeel(colorIn.getText(2));
					} else {
						if (colorIn.getFieldCount() == 4) {
							UIManager.put(colorIn.getText(1),
									new Color(colorIn.getInt(2), colorIn.getInt(3), colorIn.getInt(4)));
						}
					}
				}
			} catch (Exception e1) {
				Logger.getInstance().error(getClass(), e1);
			}
		}
		IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
		GlobalInWuicStd.setLayoutStorageDir(Global.getPerpustakaanUserLayoutDir());

		ArrayList<Image> icons = new ArrayList<>();
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must16.png"));
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must32P.png"));
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must48P.png"));
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must96P.png"));
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must128P.png"));
		icons.add(Toolkit.getDefaultToolkit().getImage("bin/images/must248P.png"));
		MustFrame.setDefaultIconImages(icons);

		WinContr.create(Global.getPerpustakaanUserDataDir());

		// Access types 0 and 2 are reset to -1 and saved. Since the connection specification is
		// read only after this, such setups fall through to the local-database branch below.
		if (ParamLoc.getAccessType() == 0 || 2 == ParamLoc.getAccessType()) {
			Logger.getInstance().info(getClass(),
					"ODBC access not possible anymore - reset DB connection definition");
			ParamLoc.setAccessType(-1);
			ParamLoc.updateParam();
		}
		Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
		if (Global.getInstance().connectionSpecification != null) {
			loadFrame.setStatusText(R.getString("Stelle_Datenbankverbindung_her_..."));
			Global.getInstance().createOrCheckConnections();
			// A database instance already booted by another process ends the application after
			// this notice.
			if (Global.getInstance().getDerbyInstanceAlreadyBooted()) {
				StandardDialog.presentText(loadFrame, new String[] {
						R.getString("Datenbank_wird_schon_benutzt."),
						"",
						R.getString("Mehrfachnutzung_erfordert_Konfiguration_in_den_Basis-Parametern"),
						"- " + R.getString("Hauptrechner_Offen_fuer_weitere_Rechner"),
						"- " + R.getString("Nebenrechner_2_bis_n_Auf_fernem_Rechner"),
						"",
						R.getString("Anwendung_wird_beendet.")
				});
				System.exit(0);
			}
		} else if (-1 == ParamLoc.getAccessType()) {
			boolean createAndConnectLocalDatabase = true;
			if (createAndConnectLocalDatabase) {
				Logger.getInstance().info(getClass(),
						"Connection to default Java DB database - creating DB if not exists");
				loadFrame.setStatusText(R.getString("Erstelle_Datenbank") + " ...");
				ParamLoc.setAccessType(3);
				ParamLoc.setJDbType("L");
				File allUserDir = Global.getInstance().getAllUserDir();
				if (allUserDir == null) {
					allUserDir = new File(".");
				}
				ParamLoc.setJDbDir(new File(allUserDir, "databases").getPath());
				Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
				Global.getInstance().createOrCheckConnections();
				ParamLoc.updateParam();
			}
		}
		// For database type "S" an established connection also triggers setLocalDBData.
		if ("S".equals(ParamLoc.getJDbType()) && Global.getInstance().isDbConnected()) {
			Global.getInstance().setLocalDBData();
		}
		// This branch runs only when a specification exists but the connection failed; with no
		// specification at all startup continues without a database.
		if (Global.getInstance().connectionSpecification == null || Global.getInstance().isDbConnected()) {
			// continue
		} else if (3 == ParamLoc.getAccessType()) {
			if ("S".equals(ParamLoc.getJDbType())) {
				// For type "S" the local service is started and the connection retried every 3000
				// ms until it succeeds or 18000 ms have passed. The loop always runs at least once
				// and gives about six attempts, adding one dot to the status text each time.
				long startTime = System.currentTimeMillis();
				String startHint = R.getString("Starte_Datenbank-Dienst") + " ..";
				Global.getInstance().startLocalDB();
				do {
					startHint = startHint + ".";
					loadFrame.setStatusText(startHint);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						Logger.getInstance().error(getClass(), e);
					}
					Global.getInstance().createOrCheckConnections();
				} while (System.currentTimeMillis() - startTime < 18000 && !Global.getInstance().isDbConnected());
			} else if ("C".equals(ParamLoc.getJDbType())) {
				// For type "C" a wait dialog is shown on the main connection holder; its callback
				// opens FrParamBas, so the user can edit the connection parameters, and then hides
				// the dialog.
				dbWaitDialog = new DBWaitDialog(
						Toolkit.getDefaultToolkit().getImage("bin/images/must16.png"),
						loadFrame, Global.getInstance().mainConnectionHolder, new Callback() {

							@Override
							public void callback() {
								new FrParamBas(loadFrame).setVisible(true);
								dbWaitDialog.setVisible(false);
							}

						});
				dbWaitDialog.setVisible(true);
			}
		}

		boolean globalDataObjectCreationDone = false;
		boolean dbStructurModification = false;
		// Stays 0 unless TableCreationUI reports a state; the value 9 blocks the parameter, login,
		// repair and label steps below.
		int dataBaseState = 0;
		if (Global.getInstance().isDbConnected()) {
			TableCreator tableCreator = new TableCreator();
			int dbTodo = tableCreator.determineTodo();
			// A dbTodo between 1 and 899999 leads to a backup dialog followed by DbModification.
			// Any other value below 999999, including 0 and 900000 to 999998, goes to
			// TableCreationUI, and 999999 or more needs no action. For example dbTodo 0 takes the
			// table-creation branch.
			if (dbTodo < 900000 && dbTodo > 0) {
				DlDbExtensionAfterBackup dbExt = new DlDbExtensionAfterBackup(GlobalInWui.getInstance(), loadFrame);
				dbExt.setVisible(true);
				if (!dbExt.isCanceled()) {
					DbModification dbM = new DbModification(GlobalInWui.getInstance(), loadFrame);
					dbM.execute(dbExt.getBackupFile(), dbTodo);
					try {
						// Waiting for the modification thread keeps the rest of startup from
						// touching the schema while it changes. Once it has finished, creation of
						// the global data objects below is skipped.
						dbM.getThread().join();
						globalDataObjectCreationDone = true;
					} catch (InterruptedException e) {
						Logger.getInstance().error(getClass(), e);
					}
				}
			} else if (dbTodo < 999999) {
				dbStructurModification = true;
				TableCreationUI ui = new TableCreationUI(loadFrame, tableCreator);
				dataBaseState = ui.perform(dbTodo);
				// Unless the user vetoed, the global data objects and the main connection are
				// dropped and reopened so that they match the changed structure.
				if (!ui.isUserVeto()) {
					Global.getInstance().destroyGlobalDataObjects();
					Global.getInstance().closeMainConnection();
					Global.getInstance().createOrCheckConnections();
					// For dbTodo 0 a valid licence key stored in ParamLoc is copied into the
					// database parameters.
					if (dbTodo == 0) {
						if (!"".equals(ParamLoc.getLicenceKey())) {
							if (Global.getInstance().isLicenseOk(ParamLoc.getLicenceKey())) {
								Parameter.getInstance().set(Parameter.LICENCE_KEY, ParamLoc.getLicenceKey());
							}
						}
					}
				}
			}
		}

		if (Global.getInstance().isDbConnected() && dataBaseState != 9) {
			if (Logger.getInstance().isDebugged(getClass())) {
				showProperties2();
			}

			loadFrame.setStatusText(R.getString("Lade_Parameter_..."));
			if (!globalDataObjectCreationDone) {
				Global.getInstance().createGlobalDataObjects();
				GlobalInWui.getInstance().createGlobalDataObjects();
			}

			// The database licence key wins. ParamLoc's key is used only when the database value
			// is empty.
			String licenseKey = Parameter.getInstance().getValue(Parameter.LICENCE_KEY);
			if ("".equals(licenseKey)) {
				licenseKey = ParamLoc.getLicenceKey();
			}
			// The licence dialog is skipped when the key is valid, when getNoLicenceKeyMeaning()
			// is 0, when this key was already offered for replacement, or when the key is empty
			// and the stored marker is "empty". Cancelling the dialog ends the application.
			if (Global.getNoLicenceKeyMeaning() != 0 && !Global.getInstance().isLicenseOk(licenseKey)) {
				if (!Parameter.getInstance().getValue(Parameter.LAST_LICENSE_KEY_ASKED_TO_REPLACE).equals(licenseKey)) {
					if (!"".equals(licenseKey)
							|| !Parameter.getInstance().getValue(Parameter.LAST_LICENSE_KEY_ASKED_TO_REPLACE)
							.equals("empty")) {
						FrLicenseCode dlg = new FrLicenseCode(null, licenseKey);
						dlg.setIconImages(icons);
						dlg.setVisible(true);
						if (dlg.isCanceled()) {
							System.exit(0);
						}
					}
				}
			}

			// With a non-empty OPAC_SYNCH value, changes are logged through DoChangeLog. The HTTP
			// synch thread starts only if the last successful contact is more than 5 * 60 * 1000 =
			// 300000 ms, that is five minutes, in the past.
			if (Parameter.getInstance().getValue(Parameter.OPAC_SYNCH).length() > 0) {
				DataObject.setChangeLogger(new DoChangeLog(GlobalInWui.getInstance()));
				if (System.currentTimeMillis() < Parameter.getInstance().getValueAsLong(Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT) + 5 * 60 * 1000) {
					Logger.getInstance().debug(getClass(), "HTTP synch thread not started due to already estimated synch running client");
				} else {
					new HTTPSynchThread(GlobalInWui.getInstance()).start();
				}
			}
			Global.getInstance().setSpecialLendDate(Parameter.getInstance().getSpecialLendDate());
			ChoiceManager.setActive(Parameter.getInstance().getValueAsBoolean(Parameter.PRESENT_SUGGESTION));
			// A non-empty UI_FONT_NAME from the database replaces the font family chosen earlier,
			// keeping the reference style and the property-file size.
			String uiFontName = Parameter.getInstance().getValue(Parameter.UI_FONT_NAME);
			if (!"".equals(uiFontName)) {
				GlobalInWuicStd.setUIFont(
						new Font(uiFontName, refFont.getStyle(), Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
			}
		}

		loadFrame.setStatusText(R.getString("Initialisiere_..."));
		// "*AUTO" means the browser path passed as argument 1 is used instead of the one stored in
		// ParamLoc.
		if (ParamLoc.getBrowserPath().equals("*AUTO")) {
			Browser.setBrowserPath(GlobalStd.browserPath);
		} else {
			Browser.setBrowserPath(ParamLoc.getBrowserPath());
		}


		if (Global.getInstance().isDbConnected() && dataBaseState != 9) {
			// The log file is reopened, with the other flag value, only when LOGGING_PROBLEMS_INIT
			// is set and no table-creation run happened in this startup.
			if (Parameter.getInstance().getValueAsBoolean(Parameter.LOGGING_PROBLEMS_INIT) && !dbStructurModification) {
				Logger.getInstance().closeLoggingFile();
				Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log",
						false, getLaunchInfo());
				if (Logger.getInstance().isDebugged(getClass())) {
					showProperties();
				}
			}
			// The same MAX_ENTRIES limit applies to both list frames and selection dialogs.
			AbstractDataListFrame.setMaxListEntries(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
			DataSelectDialog.setMaxListEntries(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
			// Users who are not admin by user name must log in when USER_LOGIN_MANDATORY is set.
			// The checker accepts an id only if that user exists and its stored BnPasswort equals
			// Crypt.encrypt of the typed password, and an unsuccessful dialog ends the
			// application.
			if (!GlobalInWui.getInstance().getCurrentUser().isAdminDueToUserName()
					&& Parameter.getInstance().getValueAsBoolean(Parameter.USER_LOGIN_MANDATORY)) {
				final UserPasswordDialog dialog = new UserPasswordDialog(loadFrame);
				UserPasswordDialog.Checker checker = new UserPasswordDialog.Checker() {
					@Override
					public boolean isInputAccepted() {
						DoUser doUser = new DoUser();
						if (doUser.loadById(dialog.getUserId())) {
							if (doUser.getText("BnPasswort").equals(Crypt.encrypt(dialog.getPasswordText()))) {
								return true;
							}
						}
						return false;
					}

				};
				dialog.setChecker(checker);
				dialog.setVisible(true);
				if (dialog.wasSuccessful()) {
					GlobalInWui.getInstance().getCurrentUser().change(dialog.getUserId());
				} else {
					System.exit(0);
				}
			}

			// An excluded user can continue only by logging in as another user. Unlike the checker
			// above, this one switches the current user itself when the password matches; without
			// any user in group "1" who has a password, a notice is shown and the application
			// ends.
			if (GlobalInWui.getInstance().getCurrentUser().isExcluded()) {
				if (existsAdminUserWithPassword()) {
					final UserPasswordDialog dialog = new UserPasswordDialog(null);
					dialog.setChecker(new UserPasswordDialog.Checker() {
						@Override
						public boolean isInputAccepted() {
							DoUser doUser = new DoUser();
							if (doUser.loadById(dialog.getUserId())) {
								if (doUser.getText("BnPasswort").equals(Crypt.encrypt(dialog.getPasswordText()))) {
									GlobalInWui.getInstance().getCurrentUser().change(dialog.getUserId());
									return true;
								}
							}
							return false;
						}

					});
					dialog.setVisible(true);
					if (!dialog.wasSuccessful()) {
						System.exit(0);
					}
				} else {
					StandardDialog.presentText(null,
							new String[] {
									R.getString("Sie_muessen_vom_Administrator_noch_registriert_werden."),
									R.getString("Der_Benutzer-Id_")
									+ GlobalInWui.getInstance().getCurrentUser().getUserName() + " "
									+ R.getString("muss_eine_Benutzergruppe_zugewiesen_werden.")
							});
					System.exit(0);
				}
			}

			Miscellaneous.setTermSwapping(new TermSwapperViaDB(new DoTermReplaCached()));
			DbRepair dbRepair = new DbRepair(R.getString("Datenbereinigung"));
			// The confirmer always returns true, so the ident count correction runs to its end,
			// and its progress messages are shown in the load frame.
			dbRepair.performIdentCountCorrection(new AliveConfirmer() {

				@Override
				public boolean isToRun() {
					return true;
				}

			}, new StatusInfoPresenter() {

				@Override
				public void setStatusInformation(String message) {
					loadFrame.setStatusText(message);
				}

			});
		}
		if (Global.getInstance().isDbConnected() && dataBaseState != 9) {
			// The user-defined label is registered as a form only when its stored value is longer
			// than 8 characters and does not end with the given suffix.
			if (!Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1)
					.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0")
					&& Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1).length() > 8) {
				Forms.addUserDefinedForm(R.getString("Benutzerdefiniertes_Etikett"),
						Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1));
			}
		}

		// Keeps the licence key in both stores: whichever of ParamLoc and the database parameter
		// is empty receives the other's key, but only if that key passes isLicenseOk.
		if (Global.getInstance().isDbConnected()) {
			if ("".equals(ParamLoc.getLicenceKey())) {
				if (!"".equals(Parameter.getInstance().getValue(Parameter.LICENCE_KEY))) {
					if (Global.getInstance().isLicenseOk(Parameter.getInstance().getValue(Parameter.LICENCE_KEY))) {
						ParamLoc.setLicenceKey(Parameter.getInstance().getValue(Parameter.LICENCE_KEY));
						ParamLoc.updateParam();
					}
				}
			} else if ("".equals(Parameter.getInstance().getValue(Parameter.LICENCE_KEY))) {
				if (Global.getInstance().isLicenseOk(ParamLoc.getLicenceKey())) {
					Parameter.getInstance().setValue(Parameter.LICENCE_KEY, ParamLoc.getLicenceKey());
				}
			}
		}
		loadFrame.setStatusText(R.getString("Lade_Menue_..."));
		rebuildMainMenu();

		// A user who is only an OPAC user gets the Recherche view opened right after the menu is
		// built.
		if (Global.getInstance().isDbConnected() && dataBaseState != 9
				&& GlobalInWui.getInstance().getCurrentUser().isOpacUserAndNotMore()) {
			loadFrame.setStatusText(R.getString("Lade_OPAC_..."));
			mainMenu.openRecherche();
		}
		DataObject.setRecordingUser(GlobalInWui.getInstance().getCurrentUser().getUserName());
		String logging = Parameter.getInstance().getValue(Parameter.LOGGING);
		// LOGGING "no" disables the change log, "public" writes PerpustakaanChanges.csv into
		// LOGGING_DIR, and any other value writes it into the user data directory.
		if (!logging.equals("no")) {
			if (logging.equals("public")) {
				DataObject.setChangeLog(new ChangeLog(
						Parameter.getInstance().getValue(Parameter.LOGGING_DIR) + File.separatorChar
						+ "PerpustakaanChanges.csv"));
			} else {
				DataObject.setChangeLog(
						new ChangeLog(Global.getPerpustakaanUserDataDir() + File.separatorChar + "PerpustakaanChanges.csv"));
			}
		}
		if (Global.getInstance().isDbConnected()) {
			ExportStd.standardCsvCharsetName = Parameter.getInstance().getValue(Parameter.CSV_STANDARD_CHARSET);
		}

		loadFrame.completeAndClose(R.getString("Perpustakaan_ist_nun_bereit"), 1500);
		// The MabWatcher, CleanThread and optional ReservationWatcher threads run only with a
		// database connection in the professional edition. The inactivity watcher starts only for
		// a positive number of seconds.
		if (Global.getInstance().isDbConnected() && Global.isProfessional()) {
			new MabWatcher(GlobalInWui.getInstance()).start();
			new CleanThread(GlobalInWui.getInstance()).start();
			if (!"N".equals(Global.getInstance().getParametersFromPropertyFiles().getValue(Parameter.RESERVATION_INFO))) {
				new ReservationWatcher(GlobalInWui.getInstance()).start();
			}
			int sec = Parameter.getInstance().getValueAsInt(Parameter.SECONDS_OF_INACTIVTY_FOR_CLOSING);
			if (sec > 0) {
				new InactivityWatcher(sec).start();
			}
		}

		GlobalInWui.getInstance();
		try {
			// With no connection for access type 3, database type "S", and a local address
			// different from the configured host, the user is told that this machine's IP address
			// may have changed.
			if (!Global.getInstance().isDbConnected() && 3 == ParamLoc.getAccessType()
					&& "S".equals(ParamLoc.getJDbType())
					&& !InetAddress.getLocalHost().getHostAddress().equals(ParamLoc.getJDbHost())) {
				StandardDialog.presentText(mainMenu, new String[] {
						R.getString("Hat_sich_die_IP-Adresse_dieses_Rechners_veraendert?"),
						R.getString("Konfiguriert_fuer_die_Datenbank_ist") + " " + ParamLoc.getJDbHost(),
						R.getString("Aktuelle_IP_ist") + " " + InetAddress.getLocalHost().getHostAddress(),
						"", R.getString("Bitte_passen_Sie_diese_IP-Adresse_ggf._an_allen_Rechnern_an.")

				}, R.getString("Gewuenschte_Datenbankverbindung_nicht_akzeptiert"));
			}
		} catch (UnknownHostException e) {
			Logger.getInstance().error(getClass(), e);
		}
		if (Global.isEsov()) {
			mainMenu.openRuecknahme();
		}
	}

	/**
	 * The IP part stays "?" when the local host cannot be resolved; the error is logged and the
	 * text is still returned.
	 */
	private String getLaunchInfo() {
		String ip = "?";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			Logger.getInstance().error(getClass(), e1);
		}
		return "Launching Version 6.2.043"
				+ " with Java " + System.getProperty("java.version") + " by user " + System.getProperty("user.name")
				+ " on " + System.getProperty("os.name") + " - " + System.getProperty("os.arch")
				+ ", IP = " + ip;
	}

	/**
	 * Scans the users whose GruppenId is "1" and stops at the first one with a non-empty
	 * BnPasswort. The query is closed and the object freed before returning, also when no row
	 * matches.
	 */
	private boolean existsAdminUserWithPassword() {
		boolean result = false;
		DoUser doUser = new DoUser();
		WhereCondition wc = new WhereCondition(doUser);
		wc.append("GruppenId", "1");
		doUser.select(wc);
		while (doUser.nextRow()) {
			if (!"".equals(doUser.getText("BnPasswort"))) {
				result = true;
				break;
			}
		}
		doUser.closeQuery();
		doUser.free();
		return result;
	}

	/**
	 * Stores the new level in the inherited securityLevel and forwards it to the menu, so it must
	 * only be called after rebuildMainMenu has created mainMenu.
	 */
	static public void extendFunctions(int newSecurityLevel) {
		securityLevel = newSecurityLevel;
		mainMenu.extendFunctions(newSecurityLevel);
	}

}

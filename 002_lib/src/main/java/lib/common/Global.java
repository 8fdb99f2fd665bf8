/*
 * Holds the application-wide singleton that extends GlobalStd with license evaluation, feature
 * switches, file locations, spine-label queuing and printing, ISBN and ISSN format checks, sounds
 * and school-year dates. The static module flags are filled from the license key by applyModules,
 * which createGlobalDataObjects calls once the database connection exists, and the static is*
 * queries read those flags. Instance state such as the prepared count statements, the current
 * reader, the data manager and the lend transaction is created lazily or in
 * createGlobalDataObjects, and destroyGlobalDataObjects releases it; destroy() calls that before
 * dropping the instance. Spine labels accumulate in labels through addLabel until printLabels
 * prints and clears them.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.ParametersForPrinting;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.print.LabelPrint;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.StringFunctions;

import java.awt.Frame;
import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoLeser;

/** Globaler Datenbereich der Anwendung (soweit noch nicht in GlobalStd enthalten) */
public class Global extends GlobalStd {

	/**
	 * Serves two purposes: the version-feature checks compare it as a string, and getModules cuts
	 * it at its last dot to form the version-specific key base.
	 */
	public static final String VERSION = "6.2.043";
	
	/**
	 * isDifferentKeyEachVersion combines this with the cloud contract flag. While this is true and
	 * there is no cloud contract, getModules tries only the version-specific key base.
	 */
	public static final boolean DIFFERENT_KEY_EACH_VERSION = true;
	
	private static final int NO_LICENCE_KEY_MEANING = 1;
	
	/** <code>1</code> means that running without a license key is treated as evaluation. */
	public static int getNoLicenceKeyMeaning() {
		// Because this returns 1, productionUsage starts out false. isEvaluation therefore also
		// checks for an empty key unless a cloud service contract is set.
		return 1;
	}
	
	/** true, if the invoice module is licensed or the cloud version is running */
	public static boolean isInvoiceModuleOrCloud() {
		// cloudVersion is the flag inherited from GlobalStd.
		return (isInvoiceModule() || cloudVersion);
	}

	/** true, if you may find funktions offering Wordapi */
	public static boolean isWordapi() {
		return (areVersion61FunctionsToOffer() || isInvoiceModuleOrCloud());
	}

	private static boolean isVersion55orHigher() {
		boolean result = false;
		// String.compareTo compares character by character, not numerically. For "5.5" against
		// "6.2.043" the first characters already differ ('5' < '6'), so the result is negative and
		// this returns true.
		if ("5.5".compareTo(Global.VERSION) <= 0) {
			result = true;
		}
		return result;
	}

	private static boolean isVersion61orHigher() {
		boolean result = false;
		// "6.1" against "6.2.043" first differs at index 2 ('1' < '2'), so the result is negative
		// and the method returns true.
		if ("6.1".compareTo(Global.VERSION) <= 0) {
			result = true;
		}
		return result;
	}

	public static boolean areVersion61FunctionsToOffer() {
		// isDevelopment from GlobalStd switches the 6.1 features on whatever VERSION says.
		return (isVersion61orHigher() || isDevelopment());
	}

	private static boolean isVersion62orHigher() {
		boolean result = false;
		// "6.2" is a prefix of "6.2.043", so compareTo returns the length difference 3 - 7 = -4.
		// That is at most 0, so the result is true.
		if ("6.2".compareTo(Global.VERSION) <= 0) {
			result = true;
		}
		return result;
	}

	public static boolean areVersion62FunctionsToOffer() {
		// Same rule as areVersion61FunctionsToOffer: a development run offers these features
		// whatever the version.
		return (isVersion62orHigher() || isDevelopment());
	}

	/**
	 * holder of the one and only instance
	 */
    private static class InstanceHolder {
        /**
         * The JVM initializes the holder class on the first access to INSTANCE, so the constructor
         * runs lazily and the JVM's class-initialization locking keeps that creation single. The
         * field is not final so that destroy() can set it to null.
         */
        private static Global INSTANCE = new Global();
    }

	/**
	 * Frees the global data objects, drops the singleton and then destroys GlobalStd's own
	 * instance. The holder is not initialized again, so getInstance returns null afterwards. A
	 * second call skips the first block because INSTANCE is already null.
	 */
	public static void destroy() {
		if (InstanceHolder.INSTANCE != null) {
			// Locks on the instance so that freeing the data objects does not overlap with other
			// code that synchronizes on the singleton.
			synchronized (InstanceHolder.INSTANCE) {
				InstanceHolder.INSTANCE.destroyGlobalDataObjects();
				InstanceHolder.INSTANCE = null;
			}
		}
		GlobalStd.destroyInstanceStd();
	} 

	/** maximum number of catalog entries during evaluation */
	public static int MAX_CATALOG = 10;
	
	/** maximum number of readers during evaluation */
	public static int MAX_READER = 10;
	
	/** <tt>7</tt> for professional */
	public final static int licenceType = 7;
	
	/** switch for specials of Schongau */
	public static final boolean SPECIALS_SCHONGAU = false;
	
	/** <tt>0</tt> for German, <tt>1</tt> for English */
	private final static int DEFAULT_LANGUAGE = 0;
	
	/**
	 * Free text that isEsov and isKSF search for substrings, ignoring case. null means no
	 * specials.
	 */
	public static String dynamicSpecials;
	
	/**
	 * Set only through setCloudServiceContract. Setting it to true also forces productionUsage to
	 * true.
	 */
	private static boolean cloudServiceContract = false;
		
	/**
	 * Also used as the folder name below the home directory and below the all-user directory.
	 */
	public final static String DATABASE_NAME = "Perpustakaan"; //$NON-NLS-1$

	/** prefix of book EANs */
	protected static final String ISBN_BARCODE_PREFIX_1 = "978"; //$NON-NLS-1$

	/** prefix of book EANs */
	protected static final String ISBN_BARCODE_PREFIX_2 = "979"; //$NON-NLS-1$

	/**
	 * These five names are matter ids that playSoundConcerning recognizes. The files actually
	 * played come from the SOUND_FILE_* parameter entries.
	 */
	public final static String SOUND_GOOD_NBR = "GoodNbr.wav"; //$NON-NLS-1$

	public final static String SOUND_BAD_NBR = "BadNbr.wav"; //$NON-NLS-1$

	public final static String SOUND_DELAYED = "cashtill.wav"; //$NON-NLS-1$

	public final static String SOUND_BEILAGEN = "beilagen.wav"; //$NON-NLS-1$

	public final static String SOUND_FOR_OTHER = "bus_horn.wav"; //$NON-NLS-1$
	
	private static String homeDir;
	
	/**
	 * Starts false because getNoLicenceKeyMeaning returns 1. It becomes true only when
	 * applyModules gets a module array whose entry 0 is true, or when
	 * setCloudServiceContract(true) is called.
	 */
	private static boolean productionUsage = getNoLicenceKeyMeaning() == 0;

	/**
	 * This flag and the module flags that follow are assigned from the module array in
	 * applyModules and read by the static is* accessors.
	 */
	private static boolean orderModule;

	private static boolean invoiceModule;

	private static boolean rfidModule;

	private static boolean testModule;

	private static boolean betaFunctionsActivated;
	
	private static boolean netReseachtActivated;
	
	/** startup use only */
	private String licenceKeyToSetAfterDbConnection;
	
	/** always <code>true</code> */
	public static boolean isProfessional() {
		return true;
	}

	/** returns true, if Perpustakaan light or professional is configured */
	public static boolean isProfessionalOrLight() {
		return true;
	}

	/** <tt>0</tt> for German, <tt>1</tt> for English */
	public static boolean isGerman() {
		// Reads the GUI language from the property files through the singleton, not from
		// DEFAULT_LANGUAGE. It therefore needs getInstance to be non-null.
		return  getLanguage() == 0;
	}

	/** returns <code>true</code>, if testing or demonstrating Perpustakaan */
	public static boolean isDemo() {
		return false;
	}

	/** returns <code>true</code>, if license keys are bound to the version */
	public static boolean isDifferentKeyEachVersion() {
		return DIFFERENT_KEY_EACH_VERSION && !isCloudServiceContract();
	}

	/** returns <code>true</code>, if running without license key or not licensed for production */
	public static boolean isEvaluation() {
		// Two separate conditions can each give true. An empty key counts only when no cloud
		// contract is set, and productionUsage being false counts in every case. Example: a valid
		// key whose module entry 0 is false still yields evaluation. A null key before
		// createGlobalDataObjects does not equal "", so only productionUsage decides.
		boolean result = false;
		if (getNoLicenceKeyMeaning() == 1 && !isCloudServiceContract()) {
			if ("".equals(licenseKey)) {
				result = true;
			}
		}
		if (!productionUsage) {
			result = true;
		}
		return result;
	}

	public static boolean isOrderModule() {
		return orderModule;
	}

	public static boolean isInvoiceModule() {
		return invoiceModule;
	}

	public static boolean isRfidModule() {
		return rfidModule;
	}

	public static boolean isSpecialsTestkunde() {
		return testModule;
	}

	public static boolean isEsov() {
		boolean result = false;
		if (dynamicSpecials != null) {
			// Lowercasing makes "ESOV" and "Esov" match too. Any occurrence as a substring counts.
			if (dynamicSpecials.toLowerCase().indexOf("esov") != -1) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isKSF() {
		boolean result = false;
		if (dynamicSpecials != null) {
			if (dynamicSpecials.toLowerCase().indexOf("ksf") != -1) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isBetaFunctionsActivated() {
		return betaFunctionsActivated;
	}

	public static boolean isNetReseachtActivated() {
		return netReseachtActivated;
	}

	/** true, if no usage is configured or Perpustakaan is configured as schoolLibrary */
	public static boolean isSchoolLibraryStuffToOffer() {
		// An empty USAGE means no usage is configured, so every usage-specific group of features
		// is offered.
		return isProfessional() && ("".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "schoolLib".equals(Parameter.getInstance().getValue(Parameter.USAGE)));
	}

	/** true, if no usage is configured or Perpustakaan is configured as learnAid */
	public static boolean isLearnigAidStuffToOffer() {
		return isProfessional() && ("".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE)));
	}

	/** true, if no usage is configured or Perpustakaan is configured as company */
	public static boolean isCompanyStuffToOffer() {
		return "".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "company".equals(Parameter.getInstance().getValue(Parameter.USAGE));
	}

	public static boolean isSchoolLibraryOrLearnigAidStuffToOffer() {
		return isSchoolLibraryStuffToOffer() || isLearnigAidStuffToOffer();
	}

	public static String getPerpustakaanUserDataDir() {

		// Example: the home directory followed by the separator and DATABASE_NAME.
		return GlobalStd.getHomeDir() + File.separator + DATABASE_NAME;
	}
	
	public static String getPerpustakaanUserLayoutDir() {

		return getPerpustakaanUserDataDir() + File.separator + "layouts";
	}
	
	/** true, if the barcode has one of the configured lengths and contains a letter */
	public static synchronized boolean isDigitalBookKey(String mediaBarcode) {
		// DIGITAL_MEDIA_KEY_LENGTH may list several lengths separated by spaces, commas,
		// semicolons or hyphens. For example, "10, 12" accepts barcodes of length 10 or 12. A
		// non-numeric token is logged and skipped while the loop goes on.
		String lengthString = Parameter.getInstance().getValue(Parameter.DIGITAL_MEDIA_KEY_LENGTH);
		StringTokenizer tok = new StringTokenizer(lengthString, " ,;-");
		boolean lengthOk = false;
		while (tok.hasMoreElements()) {
			String elem = tok.nextToken();
			try {
				int length = Integer.parseInt(elem);
				if (length == mediaBarcode.length()) {
					lengthOk = true;
				}
			} catch (NumberFormatException e) {
				Logger.getInstance().error(Global.class, e);
			}
		}
		// The result is true only when a length matched and at least one character is a letter.
		// With "12", "ABC123456789" gives true and "123456789012" gives false.
		boolean result = false;
		if (lengthOk) {
			result = true;
			char[] chars = mediaBarcode.toCharArray();
			boolean containsLetter = false;
			for (char c : chars) {
				if (Character.isLetter(c)) {
					containsLetter = true;
				}
			}
			result = containsLetter;
		}
		return result;
	}
	
	/** cross-platform data dir */
	public File getPerpustakaanAllUserDataDir() {
		File result;
		// getAllUserDir comes from GlobalStd. When it returns null, this method returns null and
		// creates nothing.
		File allUsrDataDir = getAllUserDir();
		if (allUsrDataDir == null) {
			result = null;
		} else {
			result = new File(allUsrDataDir, Global.DATABASE_NAME);
			// mkdir creates only the last directory level, does nothing if it already exists, and
			// its boolean result is ignored.
			result.mkdir();
		}
		return result;
	}

	public static final Global getInstance() {
        return InstanceHolder.INSTANCE;
    }
	
	/**
	 * because of private use in singleton design pattern
	 */
	private Global() {
		super();
	    // GlobalStd runs this probe statement to test the connection. Because "where 1 = 0" never
	    // matches, it returns no rows and only checks that the Katalog table can be queried.
	    setStatementToCheckIfConnectionBroken("select KATALOGNI from Katalog where 1 = 0");
	}

	/** the key is stored in the database as soon as the global data objects are created */
	public void setLicenceKeyToSetAfterDbConnection(String licenceKeyToSetAfterDbConnection) {
		this.licenceKeyToSetAfterDbConnection = licenceKeyToSetAfterDbConnection;
	}

	/**
	 * Any exception from getModules counts as an invalid key, including one caused by a null key.
	 */
	public boolean isLicenseOk(String entireKey) {
		try {
			getModules(entireKey);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean[] getModules(String entireKey) throws Exception {
		// Trimming lets a key pasted with surrounding spaces or line breaks still match.
		entireKey = entireKey.trim(); // tolerance
		String keyBaseGeneral = "Ppk"; //$NON-NLS-1$
		// The version base is the part before the last dot: "6.2.043" becomes "6.2".
		int pos = VERSION.lastIndexOf('.');
		String keyBaseForThisVersion = VERSION.substring(0, pos);
		boolean result[];
		if (isDifferentKeyEachVersion()) {
			result = getModules(entireKey, keyBaseForThisVersion);
		} else {
			// try modules for all versions
			try {
				result = getModules(entireKey, keyBaseGeneral);
			} catch (Exception e) {
				// now try modules for this version
				result = getModules(entireKey, keyBaseForThisVersion);
			}
		}
		return result;
	}
	
	public boolean isExceededEvaluationForCatalog() {
		boolean result = false;
		if (isEvaluation()) {
			// With MAX_CATALOG at 10, a count of 10 already returns true. Outside evaluation the
			// table is not counted at all.
			if (getCatalogCount() >= MAX_CATALOG) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The statement is prepared on the main connection at the first call and reused after that. An
	 * SQLException is printed and 0 is returned, so isExceededEvaluationForCatalog then reports
	 * false.
	 */
	public int getCatalogCount() {
		int result = 0;
		ResultSet rs = null;
		try {
			if (stmtForCatalogCheck == null) {
				stmtForCatalogCheck = getInstance().getMainConnection().prepareStatement("select count(*) from Katalog"); //$NON-NLS-1$
			}
			rs = stmtForCatalogCheck.executeQuery();
			boolean dataAvailable = rs.next();
			if (dataAvailable) {
				result = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Only the result set is closed here. The prepared statement stays open until
			// destroyGlobalDataObjects.
			try {
				if (rs != null) {
					rs.close();
				}
            } catch (SQLException e) {
            	e.printStackTrace();
            }
		}
		return result;
    }

	// used for performance; will be closed by destroyGlobalDataObjects()
	private PreparedStatement stmtForCatalogCheck;
	
	public boolean isExceededEvaluationForReader() {
		boolean result = false;
		if (isEvaluation()) {
			if (getReaderCount() >= MAX_READER) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Works like getCatalogCount against the Leser table: one cached statement, 0 on SQLException,
	 * and the result set closed in finally.
	 */
	public int getReaderCount() {
		int result = 0;
		ResultSet rs = null;
		try {
			if (stmtForReaderCheck == null) {
				stmtForReaderCheck = getInstance().getMainConnection().prepareStatement("select count(*) from Leser"); //$NON-NLS-1$
			}
			rs = stmtForReaderCheck.executeQuery();
			boolean dataAvailable = rs.next();
			if (dataAvailable) {
				result = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
            } catch (SQLException e) {
            	e.printStackTrace();
            }
		}
		return result;
    }
	
	// used for performance; will be closed by destroyGlobalDataObjects()
	private PreparedStatement stmtForReaderCheck;

	/**
	 * If no key was ever loaded and this is not the cloud version, the key is first read from
	 * ParamLoc and applied. The text is the localized "Version" string, the version number, an "en
	 * " suffix for language 1 or the language number for other languages, the licence description,
	 * and one tag per active module. Example: language 0, licence "Standard", order and invoice
	 * modules gives "<Version> 6.2.043 Basic +E +R".
	 */
	public String getLicenseDescription() {
		if (licenseKey == null && !GlobalStd.cloudVersion) {
			licenseKey = ParamLoc.getLicenceKey();
			applyModules(licenseKey);
		}
		String descr = R.getString("Version") + " " + Global.VERSION; //$NON-NLS-1$ //$NON-NLS-2$
		switch (getDefaultLanguage()) {
		case 0: {
			break;
		}
		case 1: {
			descr += "en ";
			break;
		}
		default: {
			descr += " " + getDefaultLanguage();
			break;
		}
		}
		if (!GlobalStd.cloudVersion) {
			// not for cloud
			String licenceDesc = ApplLicence.getLicenceDescription(); 
			// The licence name "Standard" is shown as "Basic".
			if (licenceDesc.equals("Standard")) {
				licenceDesc = "Basic";
			}
			descr += " " + licenceDesc; 
		}
		if (isOrderModule()) {
			descr += " +E";
		}
		if (isInvoiceModule()) {
			descr += " +R";
		}
		if (isRfidModule()) {
			descr += " +RFID";
		}
		if (isBetaFunctionsActivated()) {
			descr += " +B";
		}
		if (isNetReseachtActivated()) {
			descr += " +V";
		}
		return descr;
	}
	
	/**
	 * Receives status texts from delegeteGlobalMessage, addLabel and printLabels. While it is
	 * null, delegeteGlobalMessage logs a warning and the label methods send nothing.
	 */
	private MessageReceiver globalMessageReceiver;

	public void setGlobalMessageReceiver(MessageReceiver globalMessageReceiver) {
		this.globalMessageReceiver = globalMessageReceiver;
	}

	/** concerning local messages inside library, whereupon the listener will display the message typically in a status line */
	public void delegeteGlobalMessage(String message) {
		if (globalMessageReceiver != null) {
			globalMessageReceiver.receive(message);
		} else {
			Logger.getInstance().warn(getClass(), "Impossible delegation of message: " + message); //$NON-NLS-1$
		}
	}

	public void startLocalDB() {
		startLocalDB(ParamLoc.getJDbHost(), ParamLoc.getJDbDir());
	}

	/**
	 * An empty host or directory only causes a warning, and the start goes ahead with those
	 * values. The image, jar and db paths are relative to the working directory.
	 */
	public void startLocalDB(String jdbHost, String jdbDir) {
		if (jdbHost.length() == 0 || jdbDir.length() == 0) {
			Logger.getInstance().warn(getClass(), "Incomplete args for DbController!!!");
		}
		startLocalJavaDBOwnJRE("./bin/images/", getJavaBinDir(), "./lib/Lib.jar", new File("db").getAbsolutePath(), jdbHost, jdbDir);
	}

	public void setLocalDBData() {
		// Uses the same Java bin directory and db path as startLocalDB, with the host from
		// ParamLoc.
		setLocalJavaDBOwnJREData(getJavaBinDir(), new File("db").getAbsolutePath(), ParamLoc.getJDbHost());
	}

	/**
	 * Prefers a bundled ./jre/bin below the working directory. If that does not exist, it uses the
	 * bin directory under java.home of the running JVM.
	 */
	private String getJavaBinDir() {
		String result = "./jre/bin"; //$NON-NLS-1$
		File javaBinDirFile = new File(result);
		if (!javaBinDirFile.exists()) {
			result = System.getProperty("java.home") + File.separatorChar + "bin"; //$NON-NLS-1$
		}
		return result;
	}

	/* --------------------------------------------------------------------------------------------------------------------------- */
	/* global data objects */
	
	private boolean globalDataObjectsActive = false;
	
	/**
	 * true from the end of createGlobalDataObjects until destroyGlobalDataObjects runs.
	 */
	public boolean isGlobalDataObjectsActive() {
		return globalDataObjectsActive;
	}

	@Override
	public void createGlobalDataObjects() {
		super.createGlobalDataObjects();
		if (licenceKeyToSetAfterDbConnection != null) {
			Logger.getInstance().debug(getClass(), "changing licence key in database");
			Parameter.getInstance().set(Parameter.LICENCE_KEY, licenceKeyToSetAfterDbConnection);
			licenceKeyToSetAfterDbConnection = null;
		}
		licenseKey = Parameter.getInstance().getValue(Parameter.LICENCE_KEY);
		if (!GlobalStd.cloudVersion && "".equals(licenseKey)) {
			// fall back to the locally stored key
			licenseKey = ParamLoc.getLicenceKey();
		}
		if (!"".equals(licenseKey)) {
			applyModules(licenseKey);
		}

		currentReader = new DoLeser(getMainConnection());
		identifiedReader = new IdentifiedReader();
		globalDataObjectsActive = true;
	}

	/**
	 * The key is stored even when it proves invalid. An empty key switches off five module flags.
	 * Otherwise array entries 0 to 5 map to production, order, invoice, RFID, test and beta, and
	 * entry 6 to net research when present. An array with fewer than six entries ends in the catch
	 * block, and the method returns false.
	 */
	public boolean applyModules(String newLicenseKey) {
		licenseKey = newLicenseKey;
		boolean result = true;
		if ("".equals(licenseKey)) {
			orderModule = false;
			invoiceModule = false;
			rfidModule = false;
			testModule = false;
			betaFunctionsActivated = false;
		} else {
			try {
				boolean[] modules = getModules(licenseKey);
				for (int i = 0; i < modules.length; i++) {
					Logger.getInstance().debug(getClass(), "module " + i + " = " + modules[i]);
				}
				productionUsage = modules[0];
				orderModule = modules[1];
				invoiceModule = modules[2];
				rfidModule = modules[3];
				testModule = modules[4];
				betaFunctionsActivated = modules[5];
				if (modules.length > 6) {
					netReseachtActivated = modules[6];
				}
			} catch (Exception e) {
				// Only the first failure of this instance is logged, at info level. Later failures
				// log nothing but still return false.
				if (!applyModulesErrorLogged) {
					if (e.getMessage() != null) {
						Logger.getInstance().info(getClass(), e.getMessage());
					} else {
						Logger.getInstance().info(getClass(), "Invalid license key");
					}
					applyModulesErrorLogged = true;
				}
				result = false;
			}
		}
		return result;
	}

	// shows only one error log item per session 
	private boolean applyModulesErrorLogged;

	@Override
	public void destroyGlobalDataObjects() {
		super.destroyGlobalDataObjects();
		Parameter.destroyInstance();
		currentReader = null;
		if (dataManager != null) {
			dataManager.free();
		}
		dataManager = null;
		if (lendTransaction != null) {
			lendTransaction.free();
		}
		lendTransaction = null;
		if (stmtForCatalogCheck != null) {
			try {
				stmtForCatalogCheck.close();
			} catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		stmtForCatalogCheck = null;
		if (stmtForReaderCheck != null) {
			try {
				stmtForReaderCheck.close();
			} catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		stmtForReaderCheck = null;
		DataObject.setChangeLogger(null);
		globalDataObjectsActive = false;
	}

	/** a cloud service contract implies production usage */
	public static void setCloudServiceContract(boolean newCloudServiceContract) {
		// Passing false clears only the contract flag and leaves productionUsage as it was.
		cloudServiceContract = newCloudServiceContract;
		if (newCloudServiceContract) {
			productionUsage = true;
		}
	}
	
	/** true, if running under a cloud service contract */
	public static boolean isCloudServiceContract() {
		return cloudServiceContract;
	}

	@Override
	public ParametersFromPropertyFiles getParametersFromPropertyFiles() {
		// Created lazily on the first call: the file PARAMETER_FILE_NAME inside the user data
		// directory.
		if (parametersFromPropertyFiles == null) {
			parametersFromPropertyFiles = new ParametersFromPropertyFiles(getPerpustakaanUserDataDir() + File.separatorChar + PARAMETER_FILE_NAME, PARAMETER_FILE_NAME);
		}
		return parametersFromPropertyFiles;
	}

	public ParametersForPrinting getParametersForPrintingUser() {
		// Created lazily on the first call and built on the property-file parameters. printLabels
		// takes its printer name from it.
		if (parametersForPrintingUser == null) {
			parametersForPrintingUser = new ParametersForPrinting(getParametersFromPropertyFiles());
		}
		return parametersForPrintingUser;
	}

	public DoLeser getGlobalCurrentReader() {
		return currentReader;
	}

	public IdentifiedReader getGlobalIdentifiedReader() {
		return identifiedReader;
	}

	public static final String PARAMETER_FILE_NAME = "parameter.properties"; //$NON-NLS-1$

	/**
	 * Static, so it is shared by every use of the class. It stays null until
	 * createGlobalDataObjects or getLicenseDescription sets it, and "" means no key.
	 */
	private static String licenseKey;

	private ParametersFromPropertyFiles parametersFromPropertyFiles;

	private ParametersForPrinting parametersForPrintingUser;

	private DoLeser currentReader;

	public boolean opacUser;

	private Frame standardOwnerFrame;

	private IdentifiedReader identifiedReader;

	public void setStandardOwnerFrame(Frame standardOwnerFrame) {
		this.standardOwnerFrame = standardOwnerFrame;
	}

	public String getStatisticFolder() {
		return Global.getPerpustakaanUserDataDir() + File.separatorChar + "Statistik";
	}

	public String getMabImportFolder() {
		return Global.getPerpustakaanUserDataDir() + File.separatorChar + "mabimport";
	}

	/**
	 * The result is the fixed product text followed by VERSION. When the default language is 1, "
	 * (english UI)" is appended.
	 */
	public String getUserAgent() {
		String result = "";
		if ("".equals(result)) {
			result = "Perpustakaan Professional Version " + VERSION;
		}
		switch (Global.getDefaultLanguage()) {
		case 1: {
			result += " (english UI)"; //$NON-NLS-1$
			break;
		}
		default: {
			break;
		}
		}
		return result;
	}

	/**
	 * true only when the ODBC name starts with "Driver=", which is an inline ODBC connection
	 * string rather than a data source name. A missing specification or name gives false.
	 */
	public boolean isOdbcDynamic() {
		boolean result = false;
		if (connectionSpecification != null) {
			if (connectionSpecification.getOdbcName() != null) {
				if (connectionSpecification.getOdbcName().startsWith("Driver=")) {
					result = true;
				}
			}
		}
		return result;
	}

	/* ---------------------------------------------------------------------------------------------------------------------*/
	/* sounds */

	public void playGoodNbr() {
		playSound(Parameter.SOUND_FILE_GOOD_NBR, Parameter.LOUDNESS_FILE_GOOD_NBR);
	}

	public void playBadNbr() {
		playSound(Parameter.SOUND_FILE_BAD_NBR, Parameter.LOUDNESS_FILE_BAD_NBR);
	}

	public void playDelayed() {
		playSound(Parameter.SOUND_FILE_DELAYES, Parameter.LOUDNESS_FILE_DELAYED);
	}

	public void playOther() {
		playSound(Parameter.SOUND_FILE_OTHER, Parameter.LOUDNESS_FILE_OTHER);
	}

	public void playBeilagen() {
		playSound(Parameter.SOUND_FILE_BEILAGN, Parameter.LOUDNESS_FILE_BEILAGEN);
	}

	/**
	 * Compares the matter id with the SOUND_* constants. An unknown id, including null, is only
	 * logged as a warning.
	 */
	public void playSoundConcerning(String matterId) {
		if (SOUND_BEILAGEN.equals(matterId)) {
			playBeilagen();
		} else if (SOUND_DELAYED.equals(matterId)) {
			playDelayed();
		} else if (SOUND_GOOD_NBR.equals(matterId)) {
			playGoodNbr();
		} else if (SOUND_BAD_NBR.equals(matterId)) {
			playBadNbr();
		} else if (SOUND_FOR_OTHER.equals(matterId)) {
			playOther();
		} else {
			Logger.getInstance().warn(getClass(), "Unknown matter " + matterId);
		}
	}

	/**
	 * An empty file parameter means the user switched this sound off. Otherwise the file plays at
	 * the configured loudness through the playSound(String, int) overload.
	 */
	private void playSound(ParameterStore.Entry file, ParameterStore.Entry loudness) {
		ParametersFromPropertyFiles parm = Global.getInstance().getParametersFromPropertyFiles();
		if (!"".equals(parm.getValue(file))) {
			playSound(parm.getValue(file), parm.getValueAsInt(loudness));
		} else {
			Logger.getInstance().debug(getClass(), "user seems not to want this sound: " + file.getKey());
		}
	}

	/**
	 * Created on the first need by addLabel or getLabelData when SYSTEMID_CONCEPT is "K", then
	 * reused.
	 */
	private DoKlarSyst doKlarSyst;

	/* --------------------------------------------------------------------------------------------------------------------------- */
	/* labels for book spine */

	public Vector<LabelPrint.Label> labels = new Vector<>();

	private DataManager dataManager;

	private LendTransaction lendTransaction;

	public int lastLeserLoanNotPrinted;

	/**
	 * With concept "K", the label lines come from the classification entry of KlarSystNi: 1, 3 or,
	 * for any other field count such as "2", 2 lines. Otherwise they come from the SystemId,
	 * SignFort and SignTeil3 fields. When the lines are empty, nothing is queued and the method
	 * returns false. Example: field count "3" with items {"","",""} gives false.
	 */
	public boolean addLabel(DoKata doKata) {
		boolean result = true;
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) { //$NON-NLS-1$
			if (doKlarSyst == null) {
				doKlarSyst = new DoKlarSyst();
			}
			if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("1")) {
				String[] items = doKlarSyst.get2LevelArray(doKata.getInt("KlarSystNi"));
				if (items[0].length() > 0) {
					labels.add(new LabelPrint.Label(items[0]));
				} else {
					result = false;
				}
			} else if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3")) {
				String[] items = doKlarSyst.get3LevelArray(doKata.getInt("KlarSystNi"));
				if ((items[0]+items[1]+items[2]).length() > 0) {
					labels.add(new LabelPrint.Label(items[0], items[1], items[2]));
				} else {
					result = false;
				}
			} else {
				String[] items = doKlarSyst.get2LevelArray(doKata.getInt("KlarSystNi"));
				if ((items[0]+items[1]).length() > 0) {
					labels.add(new LabelPrint.Label(items[0], items[1]));
				} else {
					result = false;
				}
			}
		} else {
			// Emptiness is judged by SystemId plus SignFort, even in three-field mode. A record
			// with only SignTeil3 filled therefore returns false.
			if ((doKata.getText("SystemId") + doKata.getText("SignFort")).length() > 0) {
				if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3")) {
					labels.add(new LabelPrint.Label(doKata.getText("SystemId"), doKata.getText("SignFort"), doKata.getText("SignTeil3")));
				} else if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("1")) {
					labels.add(new LabelPrint.Label(doKata.getSignature()));
				} else {
					labels.add(new LabelPrint.Label(doKata.getText("SystemId"), doKata.getText("SignFort")));
				}
			} else {
				result = false;
			}
		}
		if (globalMessageReceiver != null) {
			// Reports the number of labels now waiting, including the one just added.
			globalMessageReceiver.receive(labels.size() + " " + R.getString("Buchruecken-Etiketten_ausstehend"));
		}
		return result;
	}

	/**
	 * Follows the same branches as addLabel but returns the items without checking for emptiness.
	 * Outside concept "K" the array length equals SIGNATUR_FELDZAHL: for example, 2 gives
	 * {SystemId, SignFort}.
	 */
	public String[] getLabelData(DoKata doKata) {
		String[] items = null;
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) { //$NON-NLS-1$
			if (doKlarSyst == null) {
				doKlarSyst = new DoKlarSyst();
			}
			if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("1")) {
				items = doKlarSyst.get2LevelArray(doKata.getInt("KlarSystNi"));
			} else if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3")) {
				items = doKlarSyst.get3LevelArray(doKata.getInt("KlarSystNi"));
			} else {
				items = doKlarSyst.get2LevelArray(doKata.getInt("KlarSystNi"));
			}
		} else {
			items = new String[Parameter.getInstance().getValueAsInt(Parameter.SIGNATUR_FELDZAHL)];
			items[0] = doKata.getText("SystemId");
			if (items.length > 1) {
				items[1] = doKata.getText("SignFort");
			}
			if (items.length > 2) {
				items[2] = doKata.getText("SignTeil3");
			}
		}
		return items;
	}

	/**
	 * exhausted is passed to LabelPrint unchanged. Margins and line spacing are converted with
	 * getPx, and the font sizes, bold flags and centering come from the parameters.
	 */
	public void printLabels(int exhausted) {
		LabelPrint labelPrint = new LabelPrint(Parameter.getInstance().getBreForm(), labels, exhausted, new LabelPrint.Layout(
				LabelPrint.getPx(Parameter.getInstance().getBreLeftM()),
				LabelPrint.getPx(Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_TOP_MARGIN)),
				LabelPrint.getPx(Parameter.getInstance().getValueAsInt(Parameter.SPINE_LABEL_LINE_SPACING)),
				new int[] { 
						Parameter.getInstance().getBreSize1(), 
						Parameter.getInstance().getBreSize2(), 
						Parameter.getInstance().getBreSize3() },
				new boolean[] { 
						Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_1),  
						Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_2),  
						Parameter.getInstance().getValueAsBoolean(Parameter.SPINE_LABEL_BOLD_3)}, 
						Parameter.getInstance().getValueAsBoolean(Parameter.CENTER_BOOK_LABEL), 
						Parameter.getInstance().getValueAsBoolean(Parameter.CENTER_BOOK_LABEL_VERTICAL)));
		String printerName = getParametersForPrintingUser().getPrinterName(LabelDrawer.class);
		labelPrint.setPrinter(printerName);
		labelPrint.setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X), Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
		labelPrint.print(R.getString("Buchruecken-Etiketten")); //$NON-NLS-1$
		// The message reports the count before the queue is cleared.
		if (globalMessageReceiver != null) {
			globalMessageReceiver.receive(labels.size() + " " + R.getString("Etiketten_gedruckt"));
		}
		// The printed batch is saved as text in LAST_PRINTED_LABELS before clearing, so the next
		// addLabel starts a new batch.
		Parameter.getInstance().set(Parameter.LAST_PRINTED_LABELS, LabelPrint.toString(labels));
		labels.clear();
	}

	/** accepts ISBNs with or without hyphens as well as EC numbers */
	public synchronized boolean isIsbnValid(String isbn) {
		boolean result;
		if (isbn.length() == 13 && isbn.startsWith("EC")) {
			// EC + 11 digits
			result = true;
		} else if (isbn.indexOf('-') != -1) {
			if (isbn.length() == 13) {
				if (!isbn.substring(1, 2).equals("-")) {
					return false;
				}
				if (!isbn.substring(11, 12).equals("-")) {
					return false;
				}
			} else if (isbn.length() == 17) { // number has length 17
				if (!isbn.substring(3, 4).equals("-")) {
					return false;
				}
				if (!isbn.substring(5, 6).equals("-")) {
					return false;
				}
				if (!isbn.substring(15, 16).equals("-")) {
					return false;
				}
			} else {
				return false;
			}
			result = true;
		} else {
			// no hyphens
			String isbnNumeric = isbn;
			if (isbnNumeric.endsWith("X")) // check digit X
			{
				isbnNumeric = isbnNumeric.substring(0, isbnNumeric.length() - 1);
			}
			try {
				// Only proves the text is numeric; the parsed value itself is not used.
				Long.parseLong(isbnNumeric);
			} catch (NumberFormatException e) {
				return false;
			}
			result = false;
			if (isBookEAN(isbn)) {
				if (isbn.length() == 12 || isbn.length() == 13) {
					result = true;
				}
			} else {
				// any other number may be accepted for ISBN
				if (isbn.length() >= 9 && isbn.length() <= 13) {
					result = true;
				}
			}
		}
		return result;
	}

	private boolean isBookEAN(String isbn) {
		if (isbn.startsWith(ISBN_BARCODE_PREFIX_1) || isbn.startsWith(ISBN_BARCODE_PREFIX_2)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks only length and hyphen position: 8 characters with no hyphen, or 9 with the hyphen at
	 * index 4, as in "1234-5678". The characters themselves are not checked.
	 */
	public boolean isIssnValid(String iSSN) {
		boolean result = false;
		if ((iSSN.length() == 8) && (iSSN.indexOf("-") == -1)) { //$NON-NLS-1$
			result = true;
		} else if ((iSSN.length() == 9) && (iSSN.indexOf("-") == 4)) { //$NON-NLS-1$
			result = true;
		}
		return result;
	}

	/**
	 * Created lazily on the first call and freed in destroyGlobalDataObjects.
	 */
	public DataManager getDataManager() {
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * The first caller's esd builds the instance. Later arguments are ignored until
	 * destroyGlobalDataObjects sets the field back to null.
	 */
	public LendTransaction getLendTransaction(DesktopExtendedSessionResources esd) {
		if (lendTransaction == null) {
			lendTransaction = new LendTransaction(esd);
		}
		return lendTransaction;
	}

	/**
	 * Pads the number with zeros to at least five digits, so 42 becomes "00042" while 123456 stays
	 * as it is. BUCHUNGZEICHEN_FIX is put in front, and StringFunctions.addCheckDigit adds the
	 * check digit.
	 */
	public String getBuchungszeichen(int invoiceNbr) {
		final int fixedNumberLength = 5;
		String text = Integer.toString(invoiceNbr);
		while (text.length() < fixedNumberLength) {
			text = "0" + text; //$NON-NLS-1$
		}
		return StringFunctions.addCheckDigit(Parameter.getInstance().getValue(Parameter.BUCHUNGZEICHEN_FIX) + text);
	}
	
	public static int getDefaultLanguage() {
		return DEFAULT_LANGUAGE;
	}

	public static int getLanguage() {
		return getInstance().getParametersFromPropertyFiles().getValueAsInt(Parameter.GUI_LANGUAGE);
	}

	/**
	 * Uses the clock of the local JVM.
	 */
	public Date getServerTodayDate() {
		return new Date(System.currentTimeMillis());
	}

	/** true, if the copyright notice ends with the current year */
	public boolean isActualVersion() {
		// true only if the fixed notice string ends with the current calendar year written as
		// decimal digits.
		Calendar cal = Calendar.getInstance();
		return "(C) Copyright Sample Vendor 1999-2024".endsWith(Integer.toString(cal.get(Calendar.YEAR)));
	}

	/** looks up the Antolin class for the given EAN in the Antolin CSV file */
	public String getKlasseAntolin(String ean) {
		Logger.getInstance().debug(getClass(), "looking for antolin using EAN " + ean);
		try {
			File file = null;
			String parmValue = Parameter.getInstance().getValue(Parameter.ANTOLIN_FILE);
			if (!"".equals(parmValue)) {
				file = new File(parmValue);
			}
			if (file == null || !file.exists()) {
				file = new File(Global.getHomeDir() + File.separator + "Downloads" + File.separator + "antolingesamt.csv");
			}
			if (!file.exists()) {
				file = new File("C:\\temp\\antolingesamt.csv");
			}
			if (!file.exists()) {
				return "";
			}
			int counter = 0;
			DataTextObjectWithDelimiter dto = new DataTextObjectWithDelimiter(file.getPath());
			while (dto.nextRow()) {
				counter++;
				if (CatalogData.areIsbnEqual(dto.getText(8), ean) || CatalogData.areIsbnEqual(dto.getText(9), ean)
					|| CatalogData.areIsbnEqual(dto.getText(10), ean)) {
					Logger.getInstance().debug(getClass(), "found Antolin " + dto.getText(2));
					return dto.getText(6);
				}
			}
			dto.close();
			Logger.getInstance().debug(getClass(), counter + " rows didn't match");
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
		}
		return "";
	}

	public Date getSchuljahresEndeDatum() {
		return getSchuljahresEndeDatum(1);
	}
	
	/**
	 * SCHULJAHRESENDE holds day and month as a number in ddMM form, without a leading zero. For
	 * example, 731 is padded to "0731" and parsed together with the current year as 31 July. A
	 * value of 0 or less returns null. When that date has already passed, the result is one year
	 * after it, plus lendYears - 1 further years.
	 */
	public Date getSchuljahresEndeDatum(int lendYears) {
		Date result = null;
		int schJaEnd = Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE);
		if (schJaEnd > 0) {
			try {
				String schJaEndStr = String.valueOf(schJaEnd);
				while (schJaEndStr.length() < 4) {
					schJaEndStr = "0" + schJaEndStr;
				}
				Calendar cal = Calendar.getInstance();
				// SimpleDateFormat is not thread-safe, so the shared formatter is used only under
				// this lock.
				synchronized (dateFormatDdMmYyyy) {
					java.util.Date date = dateFormatDdMmYyyy.parse(schJaEndStr + MustCalendar.getCurrentYearAsString());
					if (date.getTime() < System.currentTimeMillis()) {
						cal.setTime(date);
						cal.add(Calendar.YEAR, 1);
					}
					cal.add(Calendar.YEAR, lendYears-1);
					result = new Date(cal.getTimeInMillis());
				}
			} catch (ParseException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		return result;
	}

	/**
	 * true once the current time is past the start of this year's configured end day. For example,
	 * 3107 gives true from 31 July 00:00 local time on. A value of 0 or less, or a parse error,
	 * gives false.
	 */
	public boolean isNewSchoolYear() {
		boolean result = false;
		int schJaEnd = Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE);
		if (schJaEnd > 0) {
			try {
				String schJaEndStr = String.valueOf(schJaEnd);
				while (schJaEndStr.length() < 4) {
					schJaEndStr = "0" + schJaEndStr;
				}
				synchronized (dateFormatDdMmYyyy) {
					java.util.Date date = dateFormatDdMmYyyy.parse(schJaEndStr + MustCalendar.getCurrentYearAsString());
					result = System.currentTimeMillis() > date.getTime();
				}
			} catch (ParseException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		return result;
	}
	
	/**
	 * Shared by both school-year methods, which use it only inside synchronized blocks.
	 */
	private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");

	/**
	 * Plain holder with a getter and a setter; it is null until set.
	 */
	private Date specialLendDate;

	public Date getSpecialLendDate() {
		return specialLendDate;
	}
	
	public void setSpecialLendDate(Date specialLendDate) {
		this.specialLendDate = specialLendDate;
	}

}

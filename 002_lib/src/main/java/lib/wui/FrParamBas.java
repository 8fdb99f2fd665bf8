/*
 * Swing dialog for the base parameters: the database access type, the Java DB variant with its
 * directory and host, the URL, driver, user and password of an external database, and the licence
 * key. The constructor builds two panels, loads every field from ParamLoc and snapshots the stored
 * connection values. serveCbDependence keeps the fields enabled to match the chosen type and
 * variant. On confirmation isInputAccepted validates, then act writes the fields back through
 * parmUpdate. When isToConnect finds a change from the snapshot, act tears down and rebuilds the
 * application's connections and global data, running table creation if TableCreator asks for it.
 */
package lib.wui;

import de.lorvatra.dataobj.TermSwapperViaDB;
import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.ApplConstStd;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.wuic.LocalParameterDialog;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.MustLabel;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.TableCreationUI;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.TableCreator;
import lib.data.DoTermReplaCached;

public final class FrParamBas extends LocalParameterDialog {
	
	private boolean isToConnect;
	
	/**
	 * Access type stored when the dialog opened or when setPreviousValues last ran; isToConnect
	 * and isInputAccepted compare it with 3 (key "J") and 1 (key "E") to detect a switch of
	 * database type.
	 */
	private int previousAccessType;
	
	/**
	 * Baseline of the stored connection settings; isToConnect reports a reconnect whenever the
	 * matching field no longer equals it.
	 */
	private String previousUrl;
	private String previousDriver;
	private String previousUser;
	private String previousPassword;

	private JFileChooser fileChooser;
	private MustTextField tfUrl;
	private MustTextField tfDriver;
	private MustTextField tfUser;
	private MustPasswordField tfPassword;
	private MustButton buttonConnect = new MustButton(getAppResStr("Verbindung_testen"),
			getAppResStr("BtnConnect"), this);
	private MustTextField license;
	
	private MustButton buttonBrowseBp = new MustButton(getAppResStr("Durchsuchen"), "BtnBrowseBp", this);
	private MustButton buttonImageDirectoryBp = new MustButton(getAppResStr("Durchsuchen"), "BtnImageDirectoryBp", this);
	
	private JRadioButton jRadioButtonXy = new JRadioButton();
	
	/**
	 * Result of TableCreator.determineTodo from the last act that reconnected, 0 meaning table
	 * creation ran; it stays 0 when no reconnect happened.
	 */
	private int dbTodo;
	
	public FrParamBas(Frame ownerFrame) {
		super(ownerFrame);
		setTitle(getAppResStr("Basis-Parameter"));
		setHelpContext("Admin", "admin");
		
		newPanel(getTranslation("TEXT_DATABASE"));
		
		// Item 1 of the access-type choice is selectable only in the professional edition.
		dbType2.setEnabled(1, Global.isProfessional());
		
		currentAttributeList.append(getAppResStr("Zugriffsart"), dbType2);

		currentAttributeList.append(getTranslation("TEXT_DB_FILE_LOCATION"), jDbVariant);
		
		jDbFileDirectory = createDirectorySpecification(getTranslation("TEXT_DB_FILE_DIRECTORY"), "");

		jDbHostName = createTextField("Host / IP", 30);
		setToolTipText("Adresse im Netzwerk, 'localhost' reicht nicht, dass weitere Rechner darauf zugreifen können");

		tfUrl = createTextField("URL", 60);
		tfDriver = createTextField(getAppResStr("Treiber-Name"), 40);
		tfUser = createTextField(getAppResStr("Benutzer"), 20);
		tfUser.setToolTipText(getAppResStr("Zur_Anmeldung_an_der_Datenbank"));
		currentAttributeList.append(new MustLabel(getAppResStr("(falls_erforderlich)")));
		
		tfPassword = createPasswordField(getAppResStr("Kennwort"), 20);
		tfPassword.setToolTipText(getAppResStr("Zur_Anmeldung_an_der_Datenbank"));
		currentAttributeList.append(new MustLabel(getAppResStr("(falls_erforderlich)")));

		currentAttributeList.append(buttonConnect);
		
		// Maps the stored access type to a choice key, the inverse of parmUpdate: 0→"O", 1→"E",
		// 2→"A", 3→"J"; any other value leaves the choice as it is.
		switch (ParamLoc.getAccessType()) {
		case 0: dbType2.setSelectedKeyAsEditBeginValue("O");
			break;
		case 1: dbType2.setSelectedKeyAsEditBeginValue("E");
			break;
		case 2: dbType2.setSelectedKeyAsEditBeginValue("A");
			break;
		case 3: dbType2.setSelectedKeyAsEditBeginValue("J");
			break;
		}

		newPanel(getTranslation("TEXT_INFOS_ABOUT_THE_LICENCE"));
		
		license = createTextField(getTranslation("TEXT_LICENSE_KEY"), 20);
		append("(" + (Global.isDifferentKeyEachVersion() ?
				getAppResStr("fuer_diese_Version") : getAppResStr("Versions-uebergreifend")) + ")");
		
		currentAttributeList.appendFullRowSpan(new JLabel(Global.getInstance().getLicenseDescription()));
		if (Global.isEvaluation())
			currentAttributeList.appendFullRowSpan(new JLabel(getAppResStr("Nutzung_zu_Evaluierungszwecken")));
		
		// Snapshot taken before the fields are filled; setPreviousValues below takes it again
		// after the superclass has recorded its own baseline.
		previousAccessType = ParamLoc.getAccessType();
		previousUrl = ParamLoc.getUrl();
		previousDriver = ParamLoc.getDriverName();
		previousUser = ParamLoc.getDbUser();
		previousPassword = ParamLoc.getDbPassword();

		jDbVariant.setSelectedKeyAsEditBeginValue(ParamLoc.getJDbType());
		jDbFileDirectory.setTextAsEditBeginValue(ParamLoc.getJDbDir());
		jDbHostName.setTextAsEditBeginValue(ParamLoc.getJDbHost());
		tfUrl.setTextAsEditBeginValue(ParamLoc.getUrl());
		tfDriver.setTextAsEditBeginValue(ParamLoc.getDriverName());
		tfUser.setTextAsEditBeginValue(ParamLoc.getDbUser());
		tfPassword.setTextAsEditBeginValue(ParamLoc.getDbPassword());
		license.setTextAsEditBeginValue(ParamLoc.getLicenceKey());
		
		// Run once before the listeners exist, so the initial enabled states and the default Java
		// DB directory match the loaded type.
		serveCbDependence();
		
		setPreviousValues();
		
		dbType2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serveCbDependence();
			}
		});
		
		jDbVariant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serveCbDependence();
				if (jDbHostName.getText().length() == 0
						&& "S".equals(jDbVariant.getSelectedKey())) {
					try {
						jDbHostName.setText(InetAddress.getLocalHost().getHostAddress());
					} catch (UnknownHostException e1) {
						Logger.getInstance().error(getClass(), e1);
					}
				}
				try {
					// Switching to "C" clears the host if it still holds this machine's own
					// address, so the user has to enter the address of the machine running the
					// server.
					if ("C".equals(jDbVariant.getSelectedKey())
							&& jDbHostName.getText().length() > 0
							&& jDbHostName.getText().equals(InetAddress.getLocalHost().getHostAddress()))
						jDbHostName.setText("");
				} catch (UnknownHostException e1) {
					Logger.getInstance().error(getClass(), e1);
				}
			}
		});
		
		creationEnding();
	}
	
	protected void setPreviousValues() {
		super.setPreviousValues();

		previousAccessType = ParamLoc.getAccessType();
		
		previousUrl = ParamLoc.getUrl();
		previousDriver = ParamLoc.getDriverName();
		previousUser = ParamLoc.getDbUser();
		previousPassword = ParamLoc.getDbPassword();
	}

	/**
	 * Enables fields to match the selected keys. The host field is set twice; the later rule wins,
	 * so host is editable only for "J" with a variant other than "L".
	 */
	private void serveCbDependence() {
		jDbHostName.setEnabled("J".equals(dbType2.getSelectedKey()));
		jDbVariant.setEnabled("J".equals(dbType2.getSelectedKey()));
		jDbFileDirectory.setEnabled("J".equals(dbType2.getSelectedKey())
				&& !"C".equals(jDbVariant.getSelectedKey()));
		// An empty directory under "J" gets a default of "<all-users dir>/databases", or
		// "./databases" when no all-users directory is known.
		if ("J".equals(dbType2.getSelectedKey())
				&& jDbFileDirectory.getFileName().trim().length() == 0) {
			File allUserDir = Global.getInstance().getAllUserDir();
			if (allUserDir == null)
				allUserDir = new File(".");
			jDbFileDirectory.setText(new File(allUserDir, "databases").getPath());
		}
		jDbHostName.setEnabled("J".equals(dbType2.getSelectedKey())
				&& !"L".equals(jDbVariant.getSelectedKey()));
		tfUrl.setEnabled("E".equals(dbType2.getSelectedKey()));
		tfDriver.setEnabled("E".equals(dbType2.getSelectedKey()));
		// User and password are disabled for Java DB because isConnectable always connects to it
		// as "default"/"default".
		tfUser.setEnabled(!"J".equals(dbType2.getSelectedKey()));
		tfPassword.setEnabled(!"J".equals(dbType2.getSelectedKey()));
	}
	
	/**
	 * The connection test uses the same isConnectable as confirmation, so pressing it also ends
	 * running processes, closes other frames and removes all tabs.
	 */
	protected void perform(ActionEvent e) {
		String actCommand = e.getActionCommand();
		if (actCommand.equals("BtnConnect")) {
			generalActionBeginnung();
			setMessage(getAppResStr("Teste_Verbindung"));
			if (isConnectable()) {
				// The test only needs to prove the connection, so the helper connection it leaves
				// open is closed right away.
				HelpConn.close();
				setMessageToKeep(getAppResStr("Verbindung_moeglich."), "acceptRM");
			} else {
				setMessageToKeep(getAppResStr("Verbindungtest_nicht_geglueckt.") +
						": " + getErrorMessage() +
						" - " + getAppResStr("Details_siehe") + " "
						+ Global.getPerpustakaanUserDataDir() + File.separatorChar
						+ "application.log");
			}
		} else
			super.perform(e);
	}
	
	/**
	 * Checks run in order and stop at the first failure, focusing the offending field; the
	 * connection test is last because it closes windows and can take up to about 18 seconds.
	 */
	protected boolean isInputAccepted() {
		if (!"".equals(license.getText().trim())) {
			// The licence key counts as valid when getModules accepts it without throwing; an
			// empty key skips the check.
			try {
				Global.getInstance().getModules(
						license.getText().trim());
			} catch (Exception e) {
				license.selectAll();
				license.requestFocusInWindow();
				// The version shown is cut at its last dot when that dot is at index 3 or later:
				// "6.2.043" has its last dot at 3, giving "6.2".
				String version = "6.2.043";
				int pos = version.lastIndexOf(".");
				if (pos >= 3)
					version = version.substring(0, pos);
				setMessageToKeep(getAppResStr("Lizenzschluessel_nicht_gueltig_fuer_diese_Version")
						+ " (" + version + ")", license);
				return false;
			}
		}
		
		// Java DB needs a directory unless the variant is "C", and a host unless the variant is
		// "L", matching which fields serveCbDependence enables.
		if ("J".equals(dbType2.getSelectedKey())
				&& !"C".equals(jDbVariant.getSelectedKey())
				&& jDbFileDirectory.getFileName().trim().length() == 0) {
			jDbFileDirectory.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), jDbFileDirectory);
			return false;
		}

		if ("J".equals(dbType2.getSelectedKey())
				&& !"L".equals(jDbVariant.getSelectedKey())
				&& jDbHostName.getText().trim().length() == 0) {
			jDbHostName.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), jDbHostName);
			return false;
		}

		// Only when switching to Java DB from another type: the parent of the database directory
		// must exist and be writable, because isConnectable creates just the last directory level
		// with mkdir. A path without a parent skips the check.
		if ("J".equals(dbType2.getSelectedKey())
				&& previousAccessType != 3
				&& !"C".equals(jDbVariant.getSelectedKey())) {  // user specified
			MustFile dbDir = jDbFileDirectory.getFile();
			if (dbDir.getParent() != null) {
				if (!dbDir.getParentFile().exists() || !new MustFile(dbDir.getParentFile()).canWrite()) {
					jDbFileDirectory.requestFocusInWindow();
					setMessageToKeep("Verzeichnis nicht zugänglich", dbDir);
					return false;
				}
			}
		}
		
		if (isToConnect() && !isConnectable()) {
			setMessageToKeep(getAppResStr("Gewuenschte_Datenbankverbindung_nicht_akzeptiert")
					+ ": " + getErrorMessage() +
					" - " + getAppResStr("Details_siehe") + " "
					+ Global.getPerpustakaanUserDataDir() + File.separatorChar
					+ "application.log");
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when no database is connected yet, when the choice switches to "J" or "E" from another
	 * type, or when any connection field differs from its snapshot. The password is compared via
	 * getPasswordText.
	 */
	private boolean isToConnect() {
		boolean result = false;
		if (!Global.getInstance().isDbConnected())
			result = true;
		if ("J".equals(dbType2.getSelectedKey())
			&& previousAccessType != 3)
			result = true;
		if ("E".equals(dbType2.getSelectedKey())
			&& previousAccessType != 1)
			result = true;
		if (!jDbVariant.getSelectedKey().equals(previousJdbVariant))
			result = true;
		if (!jDbFileDirectory.getFileName().equals(previousJavaDbDir))
			result = true;
		if (!tfUrl.getText().equals(previousUrl))
			result = true;
		if (!tfDriver.getText().equals(previousDriver))
			result = true;
		if (!tfUser.getText().equals(previousUser))
			result = true;
		if (!tfPassword.getPasswordText().equals(previousPassword))
			result = true;
		return result;
	}
	
	protected void act() {
		// Parameters are written first so that getConnectionSpecification below already returns
		// the new settings.
		parmUpdate();
		if (isToConnect()) {
			// Teardown order: stop background processes, close windows and tabs, drop global data
			// objects and term swapping, close every connection, then reconnect with the new
			// specification.
			GlobalInWui.getInstance().getInterruptibleProcessPool().terminateAll();
			MustFrame.closeAll();
			Main.getMainFrame().removeAllTabs();
			Global.getInstance().destroyGlobalDataObjects();
			GlobalInWui.getInstance().destroyGlobalDataObjects();
			Miscellaneous.setTermSwapping(null);
			Global.getInstance().mainConnectionHolder.closeConnection();
			HelpConn.close();
			Global.getInstance().invalidateConnections();
			Global.getInstance().connectionSpecification =
					ParamLoc.getConnectionSpecification();
			Global.getInstance().createOrCheckConnections();
			
			TableCreator tableCreator = new TableCreator();
			dbTodo = tableCreator.determineTodo();
			// A result of 0 runs the table creation UI, after which all data objects and
			// connections are dropped and rebuilt, so they are created against the freshly built
			// tables.
			if (dbTodo == 0) {
				TableCreationUI ui = new TableCreationUI(
						ownerFrame, tableCreator);
				ui.perform(dbTodo);
				Global.getInstance().destroyGlobalDataObjects();
				GlobalInWui.getInstance().destroyGlobalDataObjects();
				Miscellaneous.setTermSwapping(null);
				Global.getInstance().closeMainConnection();
				Global.getInstance().connectionPool.closeAllConnections();
				Global.getInstance().connectionSpecification =
						ParamLoc.getConnectionSpecification();
				Global.getInstance().createOrCheckConnections();
			}
			// Global data and term swapping are recreated in both cases, since they were destroyed
			// above.
			Global.getInstance().createGlobalDataObjects();
			GlobalInWui.getInstance().createGlobalDataObjects();
			Miscellaneous.setTermSwapping(new TermSwapperViaDB(new DoTermReplaCached()));
			// After table creation the stored licence key is copied into the new database's
			// parameters, provided it is not empty.
			if (dbTodo == 0 && !"".equals(ParamLoc.getLicenceKey()))
				Parameter.getInstance().set(Parameter.LICENCE_KEY, ParamLoc.getLicenceKey());
		}

		// An edited key is written to the database when one is connected, applied to the modules
		// and reflected in the menu. If the field is empty but the database holds a key, that key
		// is copied into the local parameters and applied instead.
		if (license.isModified()) {
			if (Global.getInstance().isDbConnected()) {
				Logger.getInstance().debug(getClass(), "changing licence key in database");
				Parameter.getInstance().set(Parameter.LICENCE_KEY, license.getText().trim());
			}
			Global.getInstance().applyModules(
					license.getText().trim());
			Main.rebuildMainMenu();
		} else if (Global.getInstance().isDbConnected()
				&& "".equals(license.getText().trim()) && !"".equals(
						Parameter.getInstance().getValue(Parameter.LICENCE_KEY))) {
			ParamLoc.setLicenceKey(Parameter.getInstance().getValue(Parameter.LICENCE_KEY));
			Global.getInstance().applyModules(
					Parameter.getInstance().getValue(Parameter.LICENCE_KEY));
			Main.rebuildMainMenu();
		}
	}
	
	/**
	 * Tries the connection described by the fields. For Java DB it first stops whichever local
	 * database the previous variant (ParamLoc.getJDbType) ran, so the same files are not opened
	 * twice. Types other than "J" and "E" return false.
	 */
	private boolean isConnectable() {
		GlobalInWui.getInstance().getInterruptibleProcessPool().terminateAll();
		MustFrame.closeAll();
		Main.getMainFrame().removeAllTabs();
		if ("J".equals(dbType2.getSelectedKey())) {
			if ("L".equals(jDbVariant.getSelectedKey())) {
				// Leaving the server variant: the server is shut down and given 10 seconds before
				// the embedded driver opens the same files.
				if ("S".equals(ParamLoc.getJDbType())) {
					Global.getInstance().shutdownLocalDBIfStarted();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						Logger.getInstance().error(getClass(), e);
					}
				} else {
					// Embedded mode with a changed directory shuts down the embedded database at
					// the old location first.
					if (previousJavaDbDir != null && previousJavaDbDir.length() > 0
							&& !jDbFileDirectory.getFileName().equals(previousJavaDbDir)) {
						Global.getInstance().shutdownLocalDBEmbedded(
								previousJavaDbDir + File.separatorChar + "perpustakaan");
					}
					jDbFileDirectory.getFile().mkdir();
				}
				// Embedded URL with create=true, e.g.
				// "jdbc:derby:/data/databases/perpustakaan;create=true", so a missing database is
				// created on first connect.
				return isConnectable("jdbc:derby:"
						+ jDbFileDirectory.getFileName() + File.separatorChar
						+ "perpustakaan"
						+ ";create=true",
						ApplConstStd.JAVA_DB_EMBEDDED_DRIVER,
						"default", "default");
			} else if ("S".equals(jDbVariant.getSelectedKey())) {
				if ("L".equals(ParamLoc.getJDbType()))
					Global.getInstance().shutdownLocalDBEmbedded(
							jDbFileDirectory.getFileName() + File.separatorChar
							+ "perpustakaan");
				else
					jDbFileDirectory.getFile().mkdir();
				Global.getInstance().startLocalDB(
						jDbHostName.getText(),
						jDbFileDirectory.getFileName());
				// Each pass sleeps 3 s before trying, and no attempt starts once 18 s have passed;
				// this gives attempts at about 3, 6, 9, 12 and 15 seconds. The result of the last
				// attempt is returned.
				long startTime = System.currentTimeMillis();
				boolean connectable = false;
				// poll the freshly started server until it answers or the time is up
				do {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						Logger.getInstance().error(getClass(), e);
					}
				} while (System.currentTimeMillis() - startTime < 18000L
						&& !(connectable = isConnectable(
								"jdbc:derby://" + jDbHostName.getText() + ":" + "1527"
								+ "/" + "perpustakaan" + ";create=true",
								"org.apache.derby.jdbc.ClientDriver", "default", "default")));
				return connectable;
			} else {
				boolean connectable = isConnectable("jdbc:derby://" + jDbHostName.getText() + ":" + "1527"
							+ "/" + "perpustakaan" + ";create=true",
						"org.apache.derby.jdbc.ClientDriver", "default", "default");
				// Client variant: a previous embedded database is shut down only after a
				// successful connect, while a previously started server is shut down whether or
				// not the connect succeeded.
				if (connectable && "L".equals(ParamLoc.getJDbType()))
					Global.getInstance().shutdownLocalDBEmbedded(
							jDbFileDirectory.getFileName() + File.separatorChar
							+ "perpustakaan");
				else if ("S".equals(ParamLoc.getJDbType()))
					Global.getInstance().shutdownLocalDBIfStarted();
				return connectable;
			}
		} else if ("E".equals(dbType2.getSelectedKey())) {
			String url = tfUrl.getText();
			String driverName = tfDriver.getText();
			return isConnectable(
					url, driverName,
					tfUser.getText(),
					tfPassword.getPasswordText());
		}
		return false;
	}
	
	/**
	 * Keys map back to access types "O"→0, "E"→1, "A"→2, "J"→3; an unknown key keeps the stored
	 * type. URL, driver and licence key are trimmed; host, user and password are stored as typed.
	 * updateParam is called last to write all values out.
	 */
	private void parmUpdate() {
		if ("J".equals(dbType2.getSelectedKey()))
			ParamLoc.setAccessType(3);
		if ("A".equals(dbType2.getSelectedKey()))
			ParamLoc.setAccessType(2);
		if ("O".equals(dbType2.getSelectedKey()))
			ParamLoc.setAccessType(0);
		if ("E".equals(dbType2.getSelectedKey()))
			ParamLoc.setAccessType(1);
		ParamLoc.setJDbType(jDbVariant.getSelectedKey());
		ParamLoc.setJDbDir(jDbFileDirectory.getFileName());
		ParamLoc.setJDbHost(jDbHostName.getText());
		ParamLoc.setUrl(tfUrl.getText().trim());
		ParamLoc.setDriverName(tfDriver.getText().trim());
		ParamLoc.setDbUser(tfUser.getText());
		ParamLoc.setDbPassword(tfPassword.getPasswordText());
		ParamLoc.setLicenceKey(license.getText().trim());
		ParamLoc.updateParam();
	}
	
	public int getDbTodo() {
		return dbTodo;
	}
	
}

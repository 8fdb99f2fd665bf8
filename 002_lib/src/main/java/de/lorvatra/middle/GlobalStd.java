package de.lorvatra.middle;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The state of a session: database connections, folders, texts, sounds and the licence check.
 * The application's Global extends it as a singleton.
 */
public abstract class GlobalStd implements SessionResources {

	public static GlobalStd INSTANCE_STD;

	public static boolean cloudVersion = false;

	public static Locale locale = Locale.getDefault();

	/** The language of the framework's texts: 0 German (the default, as the application's), other English. */
	public static int frameworkLanguage = 0;

	/** the browser given at the start; null for the desktop's default */
	public static String browserPath;

	public static boolean readOnly = false;

	private static final String IMAGE_DIR = "bin/images/";

	private static final String SOUND_DIR = "bin/sounds/";

	private static final String FRAMEWORK_BUNDLE = "de.lorvatra.middle.Res";

	private static final String DERBY_EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	private static final int DERBY_PORT = 1527;

	private static volatile boolean shutdownRequested;

	private static String homeDir = System.getProperty("user.home");

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownRequested = true));
	}

	public ConnectionSpecification connectionSpecification;

	public final ConnectionHolder mainConnectionHolder = new ConnectionHolder();

	public final ConnectionPool connectionPool = new ConnectionPool();

	public IdManager idManager;

	private final InterruptibleProcessPool interruptibleProcessPool = new InterruptibleProcessPool();

	private String statementToCheckIfConnectionBroken;

	private boolean derbyInstanceAlreadyBooted;

	private NetworkServerControl networkServer;

	private String localDbHost;

	protected GlobalStd() {
		INSTANCE_STD = this;
	}

	public static GlobalStd getInstanceStd() {
		return INSTANCE_STD;
	}

	/**
	 * Closes the connections of the instance and forgets it.
	 */
	public static void destroyInstanceStd() {
		if (INSTANCE_STD != null) {
			INSTANCE_STD.closeMainConnection();
			INSTANCE_STD.connectionPool.closeAllConnections();
			INSTANCE_STD = null;
		}
	}

	/**
	 * True once the Java VM shuts down; long running loops end then.
	 */
	public static boolean isShutdownRequested() {
		return shutdownRequested;
	}

	/* platform */

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static boolean isLinuxOrMac() {
		String os = System.getProperty("os.name").toLowerCase();
		return os.contains("linux") || os.startsWith("mac");
	}

	/**
	 * True in a 32 bit x86 Java VM, which native x86 libraries (DLLs) need.
	 */
	public static boolean isX86() {
		String arch = System.getProperty("os.arch").toLowerCase();
		return arch.equals("x86") || arch.matches("i[3-6]86");
	}

	public static boolean isTomcatWebapp() {
		return System.getProperty("catalina.base") != null;
	}

	/**
	 * True if the Java VM was started with -Ddevelopment=true.
	 */
	public static boolean isDevelopment() {
		return Boolean.getBoolean("development");
	}

	/**
	 * Sets the look and feel by its name (e.g. "Nimbus") or its class name.
	 */
	public static void setLookAndFeel(String name) {
		String className = name;
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getName().equalsIgnoreCase(name)) {
				className = info.getClassName();
			}
		}
		try {
			UIManager.setLookAndFeel(className);
		} catch (Exception e) {
			Logger.getInstance().error(GlobalStd.class, e);
		}
	}

	/* folders */

	public static String getHomeDir() {
		return homeDir;
	}

	public static void setHomeDir(String newHomeDir) {
		homeDir = newHomeDir;
	}

	/**
	 * The user's documents folder; the home folder if there is none.
	 */
	public static String getEigeneDateien() {
		for (String name : new String[] { "Documents", "Dokumente", "Eigene Dateien" }) {
			File dir = new File(System.getProperty("user.home"), name);
			if (dir.isDirectory()) {
				return dir.getPath();
			}
		}
		return System.getProperty("user.home");
	}

	public static String getWorkingDir() {
		return ".";
	}

	public static String getWorkingDirAbsolutPath() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/**
	 * The folder shared by all users of the computer (Windows: Public, macOS: /Users/Shared);
	 * null if there is none or it is not writable.
	 */
	public File getAllUserDir() {
		String path = null;
		if (isWindowsPlatform()) {
			path = System.getenv("PUBLIC") != null ? System.getenv("PUBLIC") : System.getenv("ALLUSERSPROFILE");
		} else if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			path = "/Users/Shared";
		}
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite() ? dir : null;
	}

	/**
	 * The user's downloads folder; the home folder if there is none.
	 */
	public String getDownloadDir() {
		File dir = new File(System.getProperty("user.home"), "Downloads");
		return dir.isDirectory() ? dir.getPath() : System.getProperty("user.home");
	}

	/* connections */

	/**
	 * The statement that must run on a working connection (it may return no rows).
	 */
	public void setStatementToCheckIfConnectionBroken(String statement) {
		statementToCheckIfConnectionBroken = statement;
	}

	/**
	 * Opens the main connection from connectionSpecification if there is none or it is broken.
	 * A failure is logged and leaves isDbConnected() false.
	 */
	public synchronized void createOrCheckConnections() {
		derbyInstanceAlreadyBooted = false;
		Connection connection = mainConnectionHolder.connection;
		if (connection != null && isBroken(connection)) {
			Logger.getInstance().warn(getClass(), "main connection broken - reconnecting");
			closeMainConnection();
		}
		if (mainConnectionHolder.connection == null && connectionSpecification != null) {
			mainConnectionHolder.connection = openConnection();
		}
	}

	private Connection openConnection() {
		try {
			return connectionSpecification.getConnection();
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			derbyInstanceAlreadyBooted = hasSqlState(e, "XSDB6");
			return null;
		}
	}

	/**
	 * Looks through the causes and next exceptions (Derby reports "Another instance of Derby may
	 * have already booted the database" as XSDB6 there).
	 */
	private static boolean hasSqlState(Throwable t, String sqlState) {
		if (t == null) {
			return false;
		}
		if (t instanceof SQLException) {
			SQLException e = (SQLException) t;
			if (sqlState.equals(e.getSQLState()) || hasSqlState(e.getNextException(), sqlState)) {
				return true;
			}
		}
		return t.getCause() != t && hasSqlState(t.getCause(), sqlState);
	}

	/**
	 * A connection is broken when it is closed or the check statement fails with a connection
	 * error (SQL state class 08); a missing table does not count.
	 */
	private boolean isBroken(Connection connection) {
		try {
			if (connection.isClosed()) {
				return true;
			}
			if (statementToCheckIfConnectionBroken != null) {
				try (Statement statement = connection.createStatement()) {
					statement.executeQuery(statementToCheckIfConnectionBroken).close();
				}
			}
			return false;
		} catch (SQLException e) {
			return e.getSQLState() == null || e.getSQLState().startsWith("08");
		}
	}

	/**
	 * True if the last createOrCheckConnections() failed because another program uses the
	 * embedded Derby database.
	 */
	public boolean getDerbyInstanceAlreadyBooted() {
		return derbyInstanceAlreadyBooted;
	}

	/**
	 * The main connection, opened if there is none; null if it cannot be opened.
	 */
	public Connection getMainConnection() {
		if (mainConnectionHolder.connection == null) {
			createOrCheckConnections();
		}
		return mainConnectionHolder.connection;
	}

	@Override
	public Connection getConnection() {
		return getMainConnection();
	}

	public void closeMainConnection() {
		mainConnectionHolder.closeConnection();
	}

	/**
	 * Drops the main and the pooled connections, e.g. before switching the database.
	 */
	public void invalidateConnections() {
		closeMainConnection();
		connectionPool.closeAllConnections();
	}

	public boolean isDbConnected() {
		return mainConnectionHolder.connection != null;
	}

	/**
	 * True if the main connection is open and the table can be read.
	 */
	public boolean isDbConnectedAndConnectionNotClosed(String tableName) {
		Connection connection = mainConnectionHolder.connection;
		if (connection == null) {
			return false;
		}
		try (Statement statement = connection.createStatement()) {
			statement.executeQuery("select * from " + tableName + " where 1 = 0").close();
			return true;
		} catch (SQLException e) {
			Logger.getInstance().debug(getClass(), e);
			return false;
		}
	}

	public boolean isDbMySQLorDerivative() {
		Connection connection = mainConnectionHolder.connection;
		if (connection == null) {
			return false;
		}
		try {
			String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
			return product.contains("mysql") || product.contains("mariadb");
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			return false;
		}
	}

	/**
	 * A connection of its own for work beside the main connection; give it back with
	 * takeBackConnection(). Null if none can be opened.
	 */
	public Connection getPrivateConnection() {
		return connectionPool.getConnection();
	}

	public void takeBackConnection(Connection connection) {
		connectionPool.takeBack(connection);
	}

	@Override
	public IdManager getIdManager() {
		return idManager;
	}

	/* local Derby database */

	/**
	 * Starts the Derby network server for the databases in dbDir on host (port 1527), inside this
	 * Java VM. The image, Java and class path arguments of a separate server VM are not needed.
	 */
	public void startLocalJavaDBOwnJRE(String imageDir, String javaBinDir, String classPathJar, String derbyHome, String host, String dbDir) {
		setLocalJavaDBOwnJREData(javaBinDir, derbyHome, host);
		try {
			// The engine reads derby.system.home only when it boots, so a running one is stopped.
			try {
				DriverManager.getConnection("jdbc:derby:;shutdown=true");
			} catch (SQLException e) {
				Logger.getInstance().debug(getClass(), "Derby engine shutdown: " + e.getMessage());
			}
			System.setProperty("derby.system.home", new File(dbDir).getAbsolutePath());
			Class.forName(DERBY_EMBEDDED_DRIVER).getDeclaredConstructor().newInstance();
			networkServer = new NetworkServerControl(InetAddress.getByName(host), DERBY_PORT);
			networkServer.start(null);
			Logger.getInstance().info(getClass(), "Derby network server started on " + host + " for " + dbDir);
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Notes the host of a network server that runs already, so that shutdownLocalDBIfStarted()
	 * can stop it.
	 */
	public void setLocalJavaDBOwnJREData(String javaBinDir, String derbyHome, String host) {
		localDbHost = host;
	}

	public void shutdownLocalDBIfStarted() {
		try {
			if (networkServer != null) {
				networkServer.shutdown();
			} else if (localDbHost != null) {
				new NetworkServerControl(InetAddress.getByName(localDbHost), DERBY_PORT).shutdown();
			}
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
		}
		networkServer = null;
		localDbHost = null;
	}

	/**
	 * Shuts the embedded Derby database at dbPath down, so that another process may open it.
	 */
	public void shutdownLocalDBEmbedded(String dbPath) {
		try {
			Class.forName(DERBY_EMBEDDED_DRIVER);
			DriverManager.getConnection("jdbc:derby:" + dbPath + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as SQL state 08006.
			if (!"08006".equals(e.getSQLState())) {
				Logger.getInstance().warn(getClass(), "shutdown of " + dbPath + ": " + e.getMessage());
			}
		} catch (ClassNotFoundException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/* life cycle */

	/**
	 * Creates the data objects of the session on the main connection: the id allocation.
	 */
	public void createGlobalDataObjects() {
		if (idManager == null) {
			idManager = new IdManager(getMainConnection());
		}
	}

	public void destroyGlobalDataObjects() {
		if (idManager != null) {
			idManager.free();
		}
		idManager = null;
	}

	public abstract ParametersFromPropertyFilesStd getParametersFromPropertyFiles();

	@Override
	public InterruptibleProcessPool getInterruptibleProcessPool() {
		return interruptibleProcessPool;
	}

	/* licence */

	/**
	 * The modules a licence key opens: production, order, invoice, RFID, test, beta. No key
	 * scheme is known, so every key is refused with an exception and the program runs as an
	 * evaluation.
	 */
	public boolean[] getModules(String entireKey, String keyBase) throws Exception {
		throw new Exception("Invalid licence key");
	}

	/* texts, images, sounds */

	/**
	 * A text of the framework; language 0 is German, any other English.
	 */
	public String getResourceString(String key, int language) {
		try {
			return ResourceBundle.getBundle(FRAMEWORK_BUNDLE, language == 0 ? Locale.GERMANY : Locale.ROOT,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT)).getString(key);
		} catch (MissingResourceException e) {
			Logger.getInstance().warn(getClass(), "no text for " + key);
			return '!' + key + '!';
		}
	}

	@Override
	public String getFrameworkResourceString(String key) {
		return getResourceString(key, frameworkLanguage);
	}

	/**
	 * Without texts of the application, the framework's text of the key.
	 */
	@Override
	public String getAppResStr(String key) {
		return getFrameworkResourceString(key);
	}

	@Override
	public String getUserName() {
		return System.getProperty("user.name");
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public ImageIcon getImageIcon(String name) {
		return new ImageIcon(IMAGE_DIR + name);
	}

	@Override
	public ImageIcon getImageIconIndividual(String path) {
		return new ImageIcon(path);
	}

	public void playSound(String wavFile) {
		playSound(wavFile, 0);
	}

	/**
	 * Plays a sound file (a path, or a name in bin/sounds) in the background.
	 * 
	 * @param loudness the change of the volume in decibels
	 */
	public void playSound(String file, int loudness) {
		File soundFile = new File(file);
		if (!soundFile.isFile()) {
			soundFile = new File(SOUND_DIR, file);
		}
		if (!soundFile.isFile()) {
			Logger.getInstance().warn(getClass(), "sound file not found: " + file);
			return;
		}
		try (AudioInputStream in = AudioSystem.getAudioInputStream(soundFile)) {
			Clip clip = AudioSystem.getClip();
			clip.open(in);
			if (loudness != 0 && clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
				gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), loudness)));
			}
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.start();
		} catch (Exception | LinkageError e) {
			Logger.getInstance().warn(getClass(), "sound " + file + " not played: " + e);
		}
	}

	/**
	 * Holds the main connection.
	 */
	public class ConnectionHolder {

		private Connection connection;

		public synchronized void closeConnection() {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					Logger.getInstance().debug(getClass(), e);
				}
				connection = null;
			}
		}

	}

	/**
	 * Connections beside the main connection, opened from connectionSpecification and kept for
	 * reuse when given back.
	 */
	public class ConnectionPool {

		private final List<Connection> idle = new ArrayList<>();
		private final List<Connection> lent = new ArrayList<>();

		public synchronized Connection getConnection() {
			while (!idle.isEmpty()) {
				Connection connection = idle.remove(idle.size() - 1);
				try {
					if (!connection.isClosed()) {
						lent.add(connection);
						return connection;
					}
				} catch (SQLException e) {
					Logger.getInstance().debug(getClass(), e);
				}
			}
			if (connectionSpecification == null) {
				return null;
			}
			try {
				Connection connection = connectionSpecification.getConnection();
				lent.add(connection);
				return connection;
			} catch (Exception e) {
				Logger.getInstance().error(getClass(), e);
				return null;
			}
		}

		public synchronized void takeBack(Connection connection) {
			if (connection != null && lent.remove(connection)) {
				idle.add(connection);
			}
		}

		public synchronized void closeAllConnections() {
			List<Connection> all = new ArrayList<>(idle);
			all.addAll(lent);
			for (Connection connection : all) {
				try {
					connection.close();
				} catch (SQLException e) {
					Logger.getInstance().debug(getClass(), e);
				}
			}
			idle.clear();
			lent.clear();
		}

	}

}

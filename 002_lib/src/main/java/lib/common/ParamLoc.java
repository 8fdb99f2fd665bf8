package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.io.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The per-machine settings kept outside the database: how to reach the database and the licence
 * key. They are stored as a ParmV001 record in one file. Access types: -1 unset, 0 ODBC, 1 other
 * JDBC driver, 2 Access, 3 Java DB (Derby) as "L" standalone, "S" server for other machines or
 * "C" client of such a server.
 */
public class ParamLoc {
	public static final String FILE_NAME = "paramloc.ser";
	private static final int DERBY_PORT = 1527;
	private static final String JAVA_DB_NAME = "perpustakaan";
	private static final String JAVA_DB_USER = "default";

	private static final int S_JDB_TYPE = 0;
	private static final int S_JDB_DIR = 1;
	private static final int S_JDB_HOST = 2;
	private static final int S_URL = 3;
	private static final int S_DRIVER = 4;
	private static final int S_CHARSET = 5;
	private static final int S_USER = 6;
	private static final int S_PASSWORD = 7;
	private static final int S_LICENCE_KEY = 8;
	private static final int S_BROWSER_PATH = 9;
	private static final int I_ACCESS_TYPE = 0;

	private static File file;
	private static ParmV001 parm;

	private ParamLoc() {
	}

	/**
	 * Reads the settings from the file at path, or from the user data folder if path is null; a
	 * missing file gives unset settings.
	 */
	public static void create(String path) {
		file = path != null ? new File(path) : new File(Global.getPerpustakaanUserDataDir(), FILE_NAME);
		parm = null;
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				parm = (ParmV001) in.readObject();
			} catch (Exception e) {
				Logger.getInstance().error(ParamLoc.class, e);
			}
		}
		if (parm == null) {
			parm = new ParmV001();
			parm.parmInt[I_ACCESS_TYPE] = -1;
		}
	}

	public static void updateParam() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(parm);
		} catch (Exception e) {
			Logger.getInstance().error(ParamLoc.class, e);
		}
	}

	/**
	 * @return how to connect to the database, or null while no access type is set
	 */
	public static ConnectionSpecification getConnectionSpecification() {
		switch (getAccessType()) {
		case 3:
			// database "perpustakaan" and user "default" (schema DEFAULT), as the base parameters'
			// connection test, the SIP2 server and the command-line imports reach it
			if ("L".equals(getJDbType())) {
				return new ConnectionSpecification("jdbc:derby:" + new File(getJDbDir(), JAVA_DB_NAME).getPath()
						+ ";create=true", "org.apache.derby.jdbc.EmbeddedDriver", JAVA_DB_USER, JAVA_DB_USER);
			}
			String host = getJDbHost().length() > 0 ? getJDbHost() : "localhost";
			return new ConnectionSpecification("jdbc:derby://" + host + ":" + DERBY_PORT + "/" + JAVA_DB_NAME
					+ ("S".equals(getJDbType()) ? ";create=true" : ""), "org.apache.derby.jdbc.ClientDriver", JAVA_DB_USER, JAVA_DB_USER);
		case 1:
			return new ConnectionSpecification(getUrl(), getDriverName(), getDbUser(), getDbPassword());
		case 0:
		case 2:
			return new ConnectionSpecification(getUrl());
		default:
			return null;
		}
	}

	public static String getImageDirectoryPath() {
		File dir = new File(Global.getPerpustakaanUserDataDir(), "images");
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getBrowserPath() {
		String path = get(S_BROWSER_PATH);
		return path.length() > 0 ? path : "*AUTO";
	}

	public static int getAccessType() {
		return parm.parmInt[I_ACCESS_TYPE];
	}

	public static void setAccessType(int accessType) {
		parm.parmInt[I_ACCESS_TYPE] = accessType;
	}

	public static String getJDbType() {
		return get(S_JDB_TYPE);
	}

	public static void setJDbType(String jDbType) {
		parm.parmString[S_JDB_TYPE] = jDbType;
	}

	public static String getJDbDir() {
		return get(S_JDB_DIR);
	}

	public static void setJDbDir(String jDbDir) {
		parm.parmString[S_JDB_DIR] = jDbDir;
	}

	public static String getJDbHost() {
		return get(S_JDB_HOST);
	}

	public static void setJDbHost(String jDbHost) {
		parm.parmString[S_JDB_HOST] = jDbHost;
	}

	public static String getUrl() {
		return get(S_URL);
	}

	public static void setUrl(String url) {
		parm.parmString[S_URL] = url;
	}

	public static String getDriverName() {
		return get(S_DRIVER);
	}

	public static void setDriverName(String driverName) {
		parm.parmString[S_DRIVER] = driverName;
	}

	public static String getDBcharSet() {
		return get(S_CHARSET);
	}

	public static void setDBcharSet(String dbCharSet) {
		parm.parmString[S_CHARSET] = dbCharSet;
	}

	public static String getDbUser() {
		return get(S_USER);
	}

	public static void setDbUser(String dbUser) {
		parm.parmString[S_USER] = dbUser;
	}

	public static String getDbPassword() {
		return get(S_PASSWORD);
	}

	public static void setDbPassword(String dbPassword) {
		parm.parmString[S_PASSWORD] = dbPassword;
	}

	public static String getLicenceKey() {
		return get(S_LICENCE_KEY);
	}

	public static void setLicenceKey(String licenceKey) {
		parm.parmString[S_LICENCE_KEY] = licenceKey;
	}

	private static String get(int index) {
		return parm.parmString[index] == null ? "" : parm.parmString[index];
	}
}

package de.lorvatra.dataobj;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Where and how to connect to a database: a JDBC URL with driver and user, or an ODBC data source
 * name (the ODBC bridge is gone since Java 8, so such a connection fails with ClassNotFoundException
 * unless a bridge driver is on the class path).
 */
public class ConnectionSpecification {

	private static final String ODBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

	private final String odbcName;
	private final String url;
	private final String driverClass;
	private final String user;
	private final String password;

	public ConnectionSpecification(String odbcName) {
		this.odbcName = odbcName;
		this.url = "jdbc:odbc:" + odbcName;
		this.driverClass = ODBC_DRIVER;
		this.user = null;
		this.password = null;
	}

	public ConnectionSpecification(String url, String driverClass, String user, String password) {
		this.odbcName = null;
		this.url = url;
		this.driverClass = driverClass;
		this.user = user;
		this.password = password;
	}

	public Connection getConnection() throws ClassNotFoundException, SQLException {
		if (driverClass != null && driverClass.length() > 0) {
			Class.forName(driverClass);
		}
		if (user == null) {
			return DriverManager.getConnection(url);
		}
		return DriverManager.getConnection(url, user, password);
	}

	/** @return the ODBC data source name, or null for a JDBC URL */
	public String getOdbcName() {
		return odbcName;
	}

	public String getUrl() {
		return url;
	}
}

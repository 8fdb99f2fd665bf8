/*
 * Runs the inherited import against an Access file: importData opens a UCanAccess connection, the
 * inherited loops then call the overriding readTable once per table, and the connection is closed
 * in finally even when the import fails. readTable needs that open connection, so it works only
 * while importData runs. Rows come back as maps keyed by upper-case column label, the same shape
 * the file-based reader produces.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.middle.ThreadController;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies titles, copies, readers and loans from an Exlibris Access database (.mdb), opened with
 * the UCanAccess JDBC driver. It reads the tables and columns that ImportFromEasyLib describes
 * (no description of the Exlibris layout was at hand).
 */
public class ImportFromExlibris extends ImportFromEasyLib {

	private static final String DRIVER = "net.ucanaccess.jdbc.UcanaccessDriver";

	private Connection connection;

	public ImportFromExlibris(ThreadController controllerFrame) {
		super(controllerFrame);
	}

	public void importData(File mdbFile) throws ClassNotFoundException, SQLException {
		// The connection is opened with an empty user and password.
		connection = new ConnectionSpecification("jdbc:ucanaccess://" + mdbFile.getAbsolutePath(), DRIVER, "", "")
				.getConnection();
		try {
			super.importData(mdbFile);
		} finally {
			connection.close();
		}
	}

	protected List<Map<String, Object>> readTable(File source, String table) throws SQLException {
		String name = null;
		DatabaseMetaData metaData = connection.getMetaData();
		try (ResultSet tables = metaData.getTables(null, null, "%", new String[] { "TABLE" })) {
			while (tables.next()) {
				// Names match without regard to case; the last match wins and keeps its real
				// spelling for the query.
				if (table.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
					name = tables.getString("TABLE_NAME");
				}
			}
		}
		if (name == null) {
			return null;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("select * from [" + name + "]")) {
			ResultSetMetaData columns = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= columns.getColumnCount(); i++) {
					// Labels are upper-cased so the inherited helpers find the columns.
					row.put(columns.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}
}

/*
 * Builds DDL from a DataObject's attributes and indices and runs it over JDBC. createTable issues
 * create table, optionally after dropping the old table, and then creates the indices. updateTable
 * probes the table with an empty select, then either creates it or adds missing columns, widens
 * short VARCHAR columns and creates the indices. Errors are logged rather than thrown, and a
 * specific SQLState marks an existing table or index.
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates and extends the tables as their DataObjects declare them: columns from the attributes
 * (numbers default to 0, flags to false, texts to ''), one index per declared index (UNIQUE ones
 * unique), named TABLE_UKn or TABLE_IXn. Foreign keys are not made constraints (0 stands for "none"
 * in many of them); DataObject.delete checks them.
 */
public class DbModifier {

	/**
	 * When set, createTable drops the table first and its rows are lost; a failed drop is only
	 * logged at debug level.
	 */
	private boolean dropBeforeCreation;

	public void setDropBeforeCreation(boolean dropBeforeCreation) {
		this.dropBeforeCreation = dropBeforeCreation;
	}

	public void createTable(Connection connection, DataObject dataObject) {
		DataObject.registerReferences(dataObject);
		String table = dataObject.getTableName();
		try {
			Statement st = connection.createStatement();
			try {
				if (dropBeforeCreation) {
					try {
						st.executeUpdate("drop table " + table);
					}
					catch (SQLException e) {
						Logger.getInstance().debug(getClass(), "no table " + table + " to drop");
					}
				}
				StringBuilder sb = new StringBuilder("create table ").append(table).append(" (");
				AbstractAttribute[] attributes = dataObject.getAttributes();
				for (int i = 0; i < attributes.length; i++) {
					sb.append(i > 0 ? ", " : "").append(columnDefinition(attributes[i]));
				}
				st.executeUpdate(sb.append(")").toString());
			}
			finally {
				st.close();
			}
			// Reached only when create table succeeded, because its exception skips this call.
			createIndices(connection, dataObject);
		}
		catch (SQLException e) {
			// This SQLState is taken to mean the table already exists, so it is logged as a
			// warning, not an error.
			if ("X0Y32".equals(e.getSQLState())) {
				Logger.getInstance().warn(getClass(), "table " + table + " exists already");
			}
			else {
				Logger.getInstance().error(getClass(), "create table " + table, e);
			}
		}
	}

	/** Adds the missing columns and indices over a connection of its own, and widens VARCHARs. */
	public void updateTable(ConnectionSpecification connectionSpecification, DataObject dataObject) {
		try {
			// The connection is opened here and closed in the finally block; any exception,
			// including one from opening it, is logged.
			Connection connection = connectionSpecification.getConnection();
			try {
				updateTable(connection, dataObject);
			}
			finally {
				connection.close();
			}
		}
		catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/** Creates the table if it is missing, else adds missing columns and indices and widens VARCHARs. */
	public void updateTable(Connection connection, DataObject dataObject) {
		String table = dataObject.getTableName();
		Map<String, Integer> types = new HashMap<String, Integer>();
		Map<String, Integer> lengths = new HashMap<String, Integer>();
		try {
			Statement st = connection.createStatement();
			try {
				// Selects no rows but yields the column metadata; any SQLException here is taken
				// to mean the table is missing.
				ResultSet rs = st.executeQuery("select * from " + table + " where 1 = 0");
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					types.put(md.getColumnName(i).toUpperCase(), Integer.valueOf(md.getColumnType(i)));
					lengths.put(md.getColumnName(i).toUpperCase(), Integer.valueOf(md.getPrecision(i)));
				}
				rs.close();
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			createTable(connection, dataObject);
			return;
		}
		for (AbstractAttribute attribute : dataObject.getAttributes()) {
			String column = attribute.getFieldName().toUpperCase();
			if (!types.containsKey(column)) {
				// Only declared columns are touched, so extra columns in the table stay, and types
				// other than VARCHAR are not changed here.
				execute(connection, "alter table " + table + " add column " + columnDefinition(attribute));
			}
			else if (attribute instanceof VarcharAttribute && types.get(column).intValue() == Types.VARCHAR
					&& lengths.get(column).intValue() < attribute.getLength()) {
				execute(connection, "alter table " + table + " alter column " + attribute.getFieldName() + " set data type "
						+ attribute.getSqlType());
			}
		}
		createIndices(connection, dataObject);
	}

	// an index that is there already is left as it is
	private void createIndices(Connection connection, DataObject dataObject) {
		String table = dataObject.getTableName();
		Index[] indices = dataObject.getIndices();
		for (int i = 0; indices != null && i < indices.length; i++) {
			// Names follow each index's position in the array: for ChangeLog, index 0 becomes the
			// unique ChangeLog_UK0 and index 1 becomes ChangeLog_IX1, so reordering the indices
			// produces new names.
			StringBuilder sb = new StringBuilder(indices[i].isUnique() ? "create unique index " : "create index ").append(table)
					.append(indices[i].isUnique() ? "_UK" : "_IX").append(i).append(" on ").append(table).append(" (");
			IndexItem[] items = indices[i].getIndexItems();
			for (int j = 0; j < items.length; j++) {
				sb.append(j > 0 ? ", " : "").append(items[j].getFieldName())
						.append(items[j].getOrder() == IndexItem.DESCENDING ? " desc" : "");
			}
			try {
				Statement st = connection.createStatement();
				try {
					st.executeUpdate(sb.append(")").toString());
				}
				finally {
					st.close();
				}
			}
			catch (SQLException e) {
				// Each index is created in its own statement, so one failure doesn't stop the
				// rest.
				if (!"X0Y32".equals(e.getSQLState())) {
					Logger.getInstance().error(getClass(), sb.toString(), e);
				}
			}
		}
	}

	private void execute(Connection connection, String sql) {
		try {
			Statement st = connection.createStatement();
			try {
				st.executeUpdate(sql);
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			// The error is logged and swallowed, so one failing alter still lets the later columns
			// be tried.
			Logger.getInstance().error(getClass(), sql, e);
		}
	}

	/**
	 * Example: a DecimalAttribute Price becomes "Price DOUBLE default 0". Boolean columns default
	 * to false and text columns to '', while dates and timestamps get no default.
	 */
	private static String columnDefinition(AbstractAttribute attribute) {
		String definition = attribute.getFieldName() + " " + attribute.getSqlType();
		switch (attribute.getType()) {
		case Types.INTEGER:
		case Types.NUMERIC:
			return definition + " default 0";
		case Types.BOOLEAN:
			return definition + " default false";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return definition + " default ''";
		default:
			return definition;
		}
	}
}

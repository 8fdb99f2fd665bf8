/*
 * Hands out sequential ids per entity name from a counter table. getNewIdentifier increments the
 * entity's counter, or creates it at 1, and reads it back inside one transaction on the shared
 * connection. The table and column names are static and shared by all instances, while each
 * instance prepares its three statements once and keeps them until free.
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out ids: one counter row per entity (table name) in the id table, incremented in a short
 * transaction of its own.
 */
public class IdManager {

	/**
	 * setIdTableNames must run before an instance first hands out ids, because statements already
	 * prepared keep the old names.
	 */
	private static String idTableName = "IdentCnt";
	private static String entityColumnName = "Entity";
	private static String counterColumnName = "IdentNr";

	private Connection connection;
	private PreparedStatement updateStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement insertStatement;

	public IdManager(Connection connection) {
		this.connection = connection;
	}

	public static void setIdTableNames(String tableName, String entityColumn, String counterColumn) {
		idTableName = tableName;
		entityColumnName = entityColumn;
		counterColumnName = counterColumn;
	}

	public static String getIdTableName() {
		return idTableName;
	}

	public static String getEntityColumnName() {
		return entityColumnName;
	}

	public static String getCounterColumnName() {
		return counterColumnName;
	}

	/** @return the next id of the entity, or null when the id table can't be written */
	public Identifier getNewIdentifier(String entityName) {
		// Locking the connection keeps other callers that also lock it from committing or
		// switching auto-commit in the middle of this transaction.
		synchronized (connection) {
			boolean autoCommit = true;
			try {
				autoCommit = connection.getAutoCommit();
				connection.setAutoCommit(false);
				if (updateStatement == null) {
					updateStatement = connection.prepareStatement("update " + idTableName + " set " + counterColumnName + " = "
							+ counterColumnName + " + 1 where " + entityColumnName + " = ?");
					selectStatement = connection.prepareStatement("select " + counterColumnName + " from " + idTableName
							+ " where " + entityColumnName + " = ?");
					insertStatement = connection.prepareStatement("insert into " + idTableName + " (" + entityColumnName + ", "
							+ counterColumnName + ") values (?, 1)");
				}
				// With no counter row yet, the update hits 0 rows, a row with 1 is inserted and 1
				// is returned; otherwise a counter of 41 is raised to 42 and 42 is read back.
				int id = 1;
				updateStatement.setString(1, entityName);
				if (updateStatement.executeUpdate() == 0) {
					insertStatement.setString(1, entityName);
					insertStatement.executeUpdate();
				}
				else {
					selectStatement.setString(1, entityName);
					ResultSet rs = selectStatement.executeQuery();
					rs.next();
					id = rs.getInt(1);
					rs.close();
				}
				// On failure the transaction is rolled back and null is returned; in either case
				// the caller's auto-commit mode is restored.
				connection.commit();
				return new Identifier(id);
			}
			catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
				try {
					connection.rollback();
				}
				catch (SQLException e2) {
					Logger.getInstance().error(getClass(), e2);
				}
				return null;
			}
			finally {
				try {
					connection.setAutoCommit(autoCommit);
				}
				catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
				}
			}
		}
	}

	public void free() {
		for (PreparedStatement ps : new PreparedStatement[] { updateStatement, selectStatement, insertStatement }) {
			if (ps != null) {
				try {
					ps.close();
				}
				catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
				}
			}
		}
		// Nulling them makes the next getNewIdentifier prepare them anew.
		updateStatement = selectStatement = insertStatement = null;
	}
}

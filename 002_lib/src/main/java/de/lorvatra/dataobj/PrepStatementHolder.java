/*
 * Keeps one prepared statement for its SQL along with the connection it was prepared on.
 * getPreparedStatement reuses it while the same connection is passed and the statement is open;
 * otherwise it closes the old statement and prepares a new one. Both methods synchronize on the
 * holder.
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Prepares its SQL once per connection, on first use.
 */
public class PrepStatementHolder {

	private final String sql;
	private Connection connection;
	private PreparedStatement preparedStatement;

	public PrepStatementHolder(String sql) {
		this.sql = sql;
	}

	public synchronized PreparedStatement getPreparedStatement(Connection connection) throws SQLException {
		// Compares connections by identity, so any other connection object forces a new statement.
		if (preparedStatement == null || this.connection != connection || preparedStatement.isClosed()) {
			close();
			preparedStatement = connection.prepareStatement(sql);
			this.connection = connection;
		}
		return preparedStatement;
	}

	public synchronized void close() {
		if (preparedStatement != null) {
			try {
				preparedStatement.close();
			}
			catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
			// Cleared even when close fails, so the next call prepares anew.
			preparedStatement = null;
			connection = null;
		}
	}
}

package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Copies binary data (e.g. an image) of a row: a select with the number as its one parameter
 * finds the bytes, an update with the bytes and the number as parameters stores them.
 */
public class BinaryTransfer {

	private final PrepStatementHolder select;
	private final PrepStatementHolder update;

	public BinaryTransfer(String selectSql, String updateSql) {
		select = new PrepStatementHolder(selectSql);
		update = new PrepStatementHolder(updateSql);
	}

	/** @return whether there were bytes to copy */
	public boolean transfer(int number, Connection connection) {
		try {
			PreparedStatement ps = select.getPreparedStatement(connection);
			byte[] bytes = null;
			synchronized (ps) {
				ps.setInt(1, number);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					bytes = rs.getBytes(1);
				}
				rs.close();
			}
			if (bytes == null) {
				return false;
			}
			PreparedStatement up = update.getPreparedStatement(connection);
			synchronized (up) {
				up.setBytes(1, bytes);
				up.setInt(2, number);
				up.executeUpdate();
			}
			return true;
		}
		catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			discardStatements();
			return false;
		}
	}

	public void discardStatements() {
		select.close();
		update.close();
	}
}

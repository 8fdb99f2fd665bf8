package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Copies values between tables.
 */
public class DataUtil {

	/** Sets each column of to that the current row of from has (same name) to from's value. */
	public static void moveCorr(DataObject from, DataObject to) {
		for (Map.Entry<String, Object> entry : from.snapshotRow().entrySet()) {
			if (to.isColumnContained(entry.getKey())) {
				to.setConverted(entry.getKey(), entry.getValue());
			}
		}
	}

	/** Sets each column of to that the row of the file has a label for. */
	public static void moveCorr(DataTextObjectWithDelimiterAndLabels from, DataObject to) {
		for (String label : from.getLabels()) {
			int comma = label.indexOf(',');
			to.setValueFromText(comma > 0 ? label.substring(0, comma) : label, from.getText(label));
		}
	}

	/** Sets the columns named in the values of a change log ("Column=value;..."). */
	public static void moveCorr(String values, DataObject to) {
		if (values != null) {
			to.setValuesFromEncoded(values);
		}
	}

	/** Copies the column of the row with the key from one table into the row with the same key of another. */
	public static void transferValue(String column, String fromTable, String toTable, IdentifyTemplate template,
			Identifier identifier, Connection connection) {
		String[] keys = template.getColumnNames();
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			where.append(i > 0 ? " and " : "").append(keys[i]).append(" = ?");
		}
		String sql = "update " + toTable + " set " + column + " = (select " + column + " from " + fromTable + " where " + where
				+ ") where " + where;
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				for (int i = 0; i < keys.length; i++) {
					ps.setObject(i + 1, identifier.getItems()[i]);
					ps.setObject(keys.length + i + 1, identifier.getItems()[i]);
				}
				ps.executeUpdate();
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException e) {
			Logger.getInstance().error(DataUtil.class, sql, e);
		}
	}
}

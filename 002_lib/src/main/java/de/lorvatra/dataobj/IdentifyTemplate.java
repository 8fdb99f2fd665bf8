/*
 * Holds the key column names and their java.sql.Types codes in two parallel arrays, and
 * parseString turns the joined text of a key back into an Identifier. It splits the text into at
 * most one part per column, then makes each part of a numeric column an Integer, keeping the text
 * when it does not parse.
 */
package de.lorvatra.dataobj;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The key columns of a table (the items of its first index) with their types.
 */
public class IdentifyTemplate {

	private final String[] columnNames;
	private final int[] types;

	public IdentifyTemplate(String[] columnNames, int[] types) {
		this.columnNames = columnNames;
		this.types = types;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int getType(int i) {
		return types[i];
	}

	/** Turns the text of Identifier.getStringIdentifier() back into an Identifier. */
	public Identifier parseString(String s) {
		List<String> parts = new ArrayList<String>();
		int begin = 0;
		// Splits at most columnNames.length - 1 times, so the last part keeps any further '|';
		// e.g. two columns and "4|a|b" give "4" and "a|b", and text with fewer separators gives
		// fewer parts.
		for (int i = 0; i < columnNames.length - 1; i++) {
			int end = s.indexOf(Identifier.SEPARATOR, begin);
			if (end < 0) {
				break;
			}
			parts.add(s.substring(begin, end));
			begin = end + 1;
		}
		parts.add(s.substring(begin));
		Object[] items = new Object[parts.size()];
		for (int i = 0; i < items.length; i++) {
			String part = parts.get(i);
			// types is read by part index, so it needs at least as many entries as there are
			// parts.
			if (isNumeric(types[i])) {
				try {
					items[i] = Integer.valueOf(part.trim());
				}
				catch (NumberFormatException e) {
					items[i] = part;
				}
			}
			else {
				items[i] = part;
			}
		}
		return new Identifier(items);
	}

	static boolean isNumeric(int type) {
		return type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT || type == Types.NUMERIC
				|| type == Types.DECIMAL || type == Types.TINYINT;
	}
}

/*
 * Collects Column objects in the order they are added and turns them into parallel arrays of
 * headers, cell values and preferred sizes, in which index i of each array belongs to the i-th
 * added column. getRowObjects asks every column for its value at the moment it is called, so it
 * yields a row's values only while the list DataObject stands on that row.
 */
package de.lorvatra.wuic;

import java.util.Vector;

/**
 * The columns of a ColumnDataListInlay given as objects; each column reads its cell from the
 * current row of the list DataObject.
 */
public class TableIndiv {

	public static abstract class Column {

		public abstract String getColumnHeader();

		public String getToolTipText() {
			return null;
		}

		public abstract Object getCellValue();

		public abstract int getPreferredSize();
	}

	private final Vector<Column> columns = new Vector<Column>();

	public void add(Column column) {
		columns.add(column);
	}

	String[] getColumnNames() {
		String[] names = new String[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getColumnHeader();
		}
		return names;
	}

	Object[] getRowObjects() {
		Object[] row = new Object[columns.size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = columns.get(i).getCellValue();
		}
		return row;
	}

	int[] getPreferredSizes() {
		int[] sizes = new int[columns.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = columns.get(i).getPreferredSize();
		}
		return sizes;
	}

	String getToolTipText(int column) {
		return columns.get(column).getToolTipText();
	}

	int size() {
		return columns.size();
	}
}

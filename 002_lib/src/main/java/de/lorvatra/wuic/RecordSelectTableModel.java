package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.text.Collator;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Rows of values, each tied to the Identifier of the record it shows. Row numbers are model
 * indexes unless a method says otherwise.
 */
@SuppressWarnings("serial")
public class RecordSelectTableModel extends AbstractTableModel {

	private String[] headers;

	private Vector<Object[]> rows = new Vector<Object[]>();

	private Vector<Identifier> identifiers = new Vector<Identifier>();

	RecordSelectTable table;

	public RecordSelectTableModel(String[] headers) {
		this.headers = headers;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return headers.length;
	}

	public String getColumnName(int column) {
		return headers[column];
	}

	/**
	 * Boolean for a column of Booleans (shown and edited as check boxes), else Object: the table's
	 * renderer shows each value by its own kind (icon, date, number, text).
	 */
	public Class<?> getColumnClass(int column) {
		for (Object[] row : rows) {
			if (column < row.length && row[column] != null) {
				return row[column] instanceof Boolean ? Boolean.class : Object.class;
			}
		}
		return Object.class;
	}

	public Object getValueAt(int row, int column) {
		Object[] values = rows.get(row);
		return column < values.length ? values[column] : null;
	}

	public void setValueAt(Object value, int row, int column) {
		rows.get(row)[column] = value;
		fireTableCellUpdated(row, column);
	}

	public void addIndexedRow(Object[] row, Identifier identifier) {
		rows.add(row);
		identifiers.add(identifier);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/**
	 * Adds the row on top and drops the rows beyond maxRows.
	 */
	public void addIndexedRowInFirstLine(Object[] row, Identifier identifier, int maxRows) {
		rows.add(0, row);
		identifiers.add(0, identifier);
		fireTableRowsInserted(0, 0);
		if (maxRows > 0 && rows.size() > maxRows) {
			int from = maxRows;
			int to = rows.size() - 1;
			rows.setSize(maxRows);
			identifiers.setSize(maxRows);
			fireTableRowsDeleted(from, to);
		}
	}

	public void updateRow(Object[] row, int index) {
		rows.set(index, row);
		fireTableRowsUpdated(index, index);
	}

	public void removeRow(int index) {
		rows.remove(index);
		identifiers.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public void removeAll() {
		rows.clear();
		identifiers.clear();
		fireTableDataChanged();
	}

	public Identifier getIdentifier(int row) {
		return identifiers.get(row);
	}

	/**
	 * Makes table sortable by a click on a column header. Values of one class are compared as
	 * such (numbers, dates), others by their text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setRowSorter(RecordSelectTable table) {
		this.table = table;
		TableRowSorter<RecordSelectTableModel> sorter = new TableRowSorter<RecordSelectTableModel>(this);
		Comparator<Object> comparator = (a, b) -> {
			if (a == null || b == null) {
				return a == null ? (b == null ? 0 : -1) : 1;
			}
			if (a instanceof Comparable && a.getClass() == b.getClass()) {
				return ((Comparable) a).compareTo(b);
			}
			return Collator.getInstance().compare(a.toString(), b.toString());
		};
		for (int i = 0; i < getColumnCount(); i++) {
			sorter.setComparator(i, comparator);
		}
		table.setRowSorter(sorter);
	}

	/**
	 * The value at the row and column as the table shows them (view indexes).
	 */
	public Object getValueAsShownAt(int viewRow, int viewColumn) {
		if (table == null) {
			return getValueAt(viewRow, viewColumn);
		}
		return getValueAt(table.convertRowIndexToModel(viewRow), table.convertColumnIndexToModel(viewColumn));
	}

}

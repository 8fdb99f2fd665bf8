/*
 * Edits every row of one small table in a Swing table, where each row keeps its identifier, its
 * cell values and whether it was changed or marked for deletion. loadValues reads the key column
 * and the shown columns into these rows, and the table model's setValueAt marks a row modified
 * only on a real change. Delete toggles the deletion mark but refuses rows that isInUse reports as
 * referenced. OK, Apply and the close check all go through saveAll, which validates first, then
 * deletes, inserts and updates row by row, and reloads only if every step succeeded.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.util.DateString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

/**
 * Editor of a whole small lookup table (languages, locations, ...): all rows in one editable
 * table; new rows, rows marked for deletion (refused while isInUse) and changed rows are saved
 * with OK or Apply.
 */
public abstract class DataTableAdministration extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	/** one row of the table: its key (null for a new row), values and state */
	private static class Row {
		/**
		 * Null for a row added with New Entry until a save and reload give it an identifier.
		 */
		Identifier identifier;
		Object[] values;
		boolean modified;
		boolean markedForDeletion;
	}

	/** the rows of the assigned table; date, number and text cells are edited as text */
	protected class MainTableModel extends RecordSelectTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * The list is also read and changed directly by the outer frame, which fires the model
		 * events itself afterwards.
		 */
		private final List<Row> rows = new ArrayList<>();

		MainTableModel(String[] labels) {
			super(labels);
		}

		/** empties the model */
		public void init(int expectedRows) {
			rows.clear();
			fireTableDataChanged();
		}

		public boolean isMarkedForDeletion(int row) {
			return rows.get(row).markedForDeletion;
		}

		@Override
		public int getRowCount() {
			// Field initializers run only after the superclass constructor returns, so any call
			// made while it runs sees null and reports no rows.
			return rows == null ? 0 : rows.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnLabels[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Boolean columns report Boolean.class so the table shows a checkbox; every other
			// type, including dates and numbers, is edited as plain text.
			return attributes[column] instanceof BooleanAttribute ? Boolean.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return rows.get(row).values[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// A row marked for deletion is read-only until it is unmarked.
			return !rows.get(row).markedForDeletion;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Row r = rows.get(row);
			// Null-safe comparison: typing the same text again, such as "DE" over "DE", leaves the
			// row unmodified and fires no update.
			if (value == null ? r.values[column] != null : !value.equals(r.values[column])) {
				r.values[column] = value;
				r.modified = true;
				fireTableCellUpdated(row, column);
			}
		}

		@Override
		public Identifier getIdentifier(int row) {
			return rows.get(row).identifier;
		}
	}

	protected DataObject assignedDataObject;
	protected MainTableModel mainTableModel;
	protected RecordSelectTable table;
	private final String[] columnNames;
	private final String[] columnLabels;
	private final AbstractAttribute[] attributes;

	public DataTableAdministration() {
		assignedDataObject = register(getAssignedDataObject());
		columnNames = getColumnNames();
		attributes = new AbstractAttribute[columnNames.length];
		// Attributes are matched by field name ignoring case, and a later match overwrites an
		// earlier one; a column with no match keeps a null attribute, which later code treats as
		// text and labels with the column name.
		for (int i = 0; i < columnNames.length; i++) {
			for (AbstractAttribute attribute : assignedDataObject.getAttributes()) {
				if (attribute.getFieldName().equalsIgnoreCase(columnNames[i])) {
					attributes[i] = attribute;
				}
			}
		}
		String[] labels = getColumnLabels();
		if (labels == null) {
			labels = new String[columnNames.length];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = attributes[i] != null ? attributes[i].getDescription() : columnNames[i];
			}
		}
		columnLabels = labels;
		mainTableModel = new MainTableModel(columnLabels);
		table = new RecordSelectTable(mainTableModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				// The model index is needed because the view order can differ from the model order
				// once the table is sorted.
				if (mainTableModel.isMarkedForDeletion(convertRowIndexToModel(row))) {
					c.setForeground(Color.GRAY);
					c.setBackground(isRowSelected(row) ? Color.PINK : new Color(255, 225, 225));
				} else if (!isRowSelected(row)) {
					// Renderer components are reused across cells, so colours set for a marked row
					// must be reset on ordinary unselected rows.
					c.setForeground(getForeground());
					c.setBackground(getBackground());
				}
				return c;
			}
		};
		// Commits or ends a cell edit when the table loses focus, for example when a button is
		// clicked, so the typed value is not left in the editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		int[] sizes = getPreferedColumnSize();
		if (sizes != null) {
			// A size array shorter or longer than the columns is tolerated, and sizes of zero or
			// below keep the default width.
			for (int i = 0; i < sizes.length && i < columnNames.length; i++) {
				if (sizes[i] > 0) {
					table.getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
				}
			}
		}
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		addButton(getTranslation("TEXT_NEW_ENTRY"), () -> newEntry());
		addButton(getTranslation("TEXT_BUTTON_DELETE"), () -> markSelectedForDeletion());
		addButton(getTranslation("TEXT_OK_BUTTON"), () -> {
			if (saveAll()) {
				closeInstance();
			}
		});
		addButton(getTranslation("TEXT_APPLY_BUTTON"), () -> {
			if (saveAll()) {
				loadValues();
			}
		});
		addButton(getTranslation("TEXT_CANCEL_BUTTON"), () -> closeInstance());
		if (!isLaidOut()) {
			setSize(600, 450);
			setLocationRelativeTo(null);
		}
	}

	/** a new instance of the table to edit */
	protected abstract DataObject getAssignedDataObject();

	/** the columns shown and edited */
	protected abstract String[] getColumnNames();

	/** whether the row with this key is referenced (then it must not be deleted) */
	protected abstract boolean isInUse(Identifier keyIdentifier);

	/** the column headers; by default the descriptions of the attributes */
	protected String[] getColumnLabels() {
		return null;
	}

	/** preferred widths of the columns, 0 for the default */
	protected int[] getPreferedColumnSize() {
		return null;
	}

	public void setColumnToolTip(int column, String text) {
		table.setColumnToolTipText(text, column);
	}

	/** selects the row and scrolls it into view */
	public void select(int row) {
		int viewRow = table.convertRowIndexToView(row);
		table.setRowSelectionInterval(viewRow, viewRow);
		table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
	}

	/**
	 * Selects the rows whose entries are not in use.
	 * @return the number of rows selected
	 */
	public int markNotUsed() {
		table.clearSelection();
		int count = 0;
		for (int i = 0; i < mainTableModel.getRowCount(); i++) {
			Row row = mainTableModel.rows.get(i);
			// New rows have nothing to look up and marked rows are already going, so isInUse is
			// asked only for the remaining saved rows.
			if (row.identifier != null && !row.markedForDeletion && !isInUse(row.identifier)) {
				int viewRow = table.convertRowIndexToView(i);
				table.addRowSelectionInterval(viewRow, viewRow);
				count++;
			}
		}
		return count;
	}

	/** (re)loads all rows of the table */
	protected void loadValues() {
		// Cancelling, not stopping, keeps a pending edit from being written into a row that is
		// about to be discarded.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		mainTableModel.rows.clear();
		String keyName = assignedDataObject.getUniqueKeyName();
		// Selects the key column plus the shown columns; if the select fails the table stays empty
		// and no query is closed.
		if (assignedDataObject.select(keyName + ", " + String.join(", ", columnNames), (String) null, getOrderBy())) {
			while (assignedDataObject.nextRow()) {
				Row row = new Row();
				row.identifier = assignedDataObject.getIdentifier();
				row.values = new Object[columnNames.length];
				for (int i = 0; i < columnNames.length; i++) {
					// Boolean columns hold Boolean objects and all others hold text, matching the
					// column classes the model reports.
					row.values[i] = attributes[i] instanceof BooleanAttribute
							? (Object) Boolean.valueOf(assignedDataObject.getBoolean(columnNames[i]))
							: assignedDataObject.getTextNoMatterWhatTypeOfColumn(columnNames[i]);
				}
				mainTableModel.rows.add(row);
			}
			assignedDataObject.closeQuery();
		}
		mainTableModel.fireTableDataChanged();
		resetMessage();
	}

	/** the columns of the second index (the sort order of the table), else the first column */
	private String getOrderBy() {
		Index[] indices = assignedDataObject.getIndices();
		// With two or more indices the second index gives the sort, for example fields "CODE" and
		// "NAME" give "CODE, NAME"; with one index or none the first shown column is used.
		if (indices != null && indices.length > 1) {
			List<String> items = new ArrayList<>();
			for (IndexItem item : indices[1].getIndexItems()) {
				items.add(item.getFieldName());
			}
			return String.join(", ", items);
		}
		return columnNames[0];
	}

	@Override
	public void open() {
		// Rows are reloaded only when the frame is hidden, so opening an already visible frame
		// keeps its unsaved edits.
		if (!isVisible()) {
			loadValues();
		}
		super.open();
	}

	private void newEntry() {
		Row row = new Row();
		row.values = new Object[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			// A new row starts with false in boolean columns and empty text elsewhere, is flagged
			// modified, and has no identifier until it is saved.
			row.values[i] = attributes[i] instanceof BooleanAttribute ? (Object) Boolean.FALSE : "";
		}
		row.modified = true;
		mainTableModel.rows.add(row);
		int index = mainTableModel.rows.size() - 1;
		mainTableModel.fireTableRowsInserted(index, index);
		select(index);
		// The edit starts in the first column, with the index converted to view coordinates
		// because the table may be sorted.
		table.editCellAt(table.convertRowIndexToView(index), 0);
		table.requestFocusInWindow();
	}

	/** marks (or unmarks) the selected rows for deletion; entries in use are refused */
	private void markSelectedForDeletion() {
		// A pending edit is committed first so that the change is not lost when the row becomes
		// read-only.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		for (int viewRow : table.getSelectedRows()) {
			int index = table.convertRowIndexToModel(viewRow);
			Row row = mainTableModel.rows.get(index);
			// Stops at the first referenced row, selects it and explains why; rows earlier in the
			// selection stay toggled.
			if (!row.markedForDeletion && row.identifier != null && isInUse(row.identifier)) {
				select(index);
				setMessageToKeep(getTranslation("TEXT_ENTRY_MUST_NOT_BE_DELETED") + " "
						+ getTranslation("TEXT_BECAUSE_IT_IS_IN_USE"));
				return;
			}
			row.markedForDeletion = !row.markedForDeletion;
			mainTableModel.fireTableRowsUpdated(index, index);
		}
	}

	private boolean isModified() {
		for (Row row : mainTableModel.rows) {
			// A marked row counts as a change even if it is a new row that was never saved.
			if (row.modified || row.markedForDeletion) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(Row row) {
		for (Object value : row.values) {
			if (value instanceof String && !((String) value).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the rows to be saved: numbers and dates must be valid.
	 * @return false after selecting the row in error and saying why
	 */
	protected boolean isInputAccepted() {
		for (int i = 0; i < mainTableModel.rows.size(); i++) {
			Row row = mainTableModel.rows.get(i);
			// Skips exactly the rows saveAll will not write: marked rows, unchanged rows and new
			// rows whose text cells are all blank.
			if (row.markedForDeletion || !row.modified || row.identifier == null && isEmpty(row)) {
				continue;
			}
			for (int c = 0; c < columnNames.length; c++) {
				if (!isValid(attributes[c], row.values[c])) {
					select(i);
					setMessageToKeep(columnLabels[c] + ": " + getTranslation("TEXT_INPUT_FORMALLY_INVALID"));
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isValid(AbstractAttribute attribute, Object value) {
		// Values that are not text, such as Booleans, and blank text always pass; setValue later
		// writes a blank number as 0.
		String text = value instanceof String ? ((String) value).trim() : "";
		if (text.isEmpty()) {
			return true;
		}
		try {
			if (attribute instanceof DateAttribute) {
				return new DateString(text).getSqlDate() != null;
			}
			if (attribute instanceof DecimalAttribute) {
				// A comma is taken as the decimal point, so "3,5" passes as 3.5, while "abc" in a
				// numeric column fails.
				Double.parseDouble(text.replace(',', '.'));
			} else if (attribute instanceof NumericAttribute) {
				Integer.parseInt(text);
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** deletes the marked rows and saves the new and changed ones; false if refused or failed */
	private boolean saveAll() {
		// If the editor refuses its current value, nothing is saved and editing continues.
		if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
			return false;
		}
		if (!isInputAccepted()) {
			return false;
		}
		boolean success = true;
		int saved = 0;
		for (int i = 0; i < mainTableModel.rows.size(); i++) {
			Row row = mainTableModel.rows.get(i);
			if (row.markedForDeletion) {
				// A new row that is marked for deletion is simply dropped at reload; an existing
				// row needs both load and delete to succeed.
				if (row.identifier != null && !(assignedDataObject.load(row.identifier) && assignedDataObject.delete())) {
					select(i);
					setMessageToKeep(getTranslation("TEXT_ENTRY_COULD_NOT_BE_DELETED"));
					success = false;
				}
			} else if (row.modified && !(row.identifier == null && isEmpty(row))) {
				if (row.identifier == null) {
					assignedDataObject.newRowWithNextIdentifierAllocation();
				} else if (!assignedDataObject.load(row.identifier)) {
					// A row that can no longer be loaded is skipped silently and is not counted as
					// a failure.
					continue;
				}
				for (int c = 0; c < columnNames.length; c++) {
					setValue(c, row.values[c]);
				}
				if (assignedDataObject.save()) {
					saved++;
				} else {
					select(i);
					setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
					success = false;
				}
			}
		}
		// After any failure nothing is reloaded, so the last failing row stays selected with its
		// message, and rows saved before it keep their modified flag and are written again on the
		// next save.
		if (success) {
			loadValues();
			setMessage(saved + " " + getTranslation("TEXT_ENTRIES_RECORDED"));
		}
		return success;
	}

	private void setValue(int column, Object value) {
		String name = columnNames[column];
		AbstractAttribute attribute = attributes[column];
		// Booleans become empty text and strings are trimmed before conversion.
		String text = value instanceof String ? ((String) value).trim() : "";
		if (attribute instanceof BooleanAttribute) {
			assignedDataObject.setBoolean(name, Boolean.TRUE.equals(value));
		} else if (attribute instanceof DateAttribute) {
			assignedDataObject.setDate(name, new DateString(text).getSqlDate());
		} else if (attribute instanceof DecimalAttribute) {
			// Blank means 0, and "2,5" is stored as 2.5.
			assignedDataObject.setDouble(name, text.isEmpty() ? 0 : Double.parseDouble(text.replace(',', '.')));
		} else if (attribute instanceof NumericAttribute) {
			assignedDataObject.setInt(name, text.isEmpty() ? 0 : Integer.parseInt(text));
		} else {
			assignedDataObject.setText(name, text);
		}
	}

	/** unsaved changes: ask whether to save them */
	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		// Stops the current edit first so that a pending change counts in isModified.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		if (!isVisible() || !isModified()) {
			return true;
		}
		// Save closes only if every row was stored, Return keeps the frame open, and any other
		// answer closes it and discards the changes.
		switch (StandardDialog.saveCancelReturnDecision(this)) {
		case StandardDialog.SAVE:
			return saveAll();
		case StandardDialog.RETURN:
			return false;
		default:
			return true;
		}
	}
}

/*
 * Lists the rows of a source table beside check boxes and keeps the ticks in step with association
 * rows between the master's current record and each source row. reload() fills the rows and the
 * parallel identifiers and editBegin vectors. loadValue() ticks the linked rows and stores them as
 * the baseline. saveValue() links or unlinks the rows that differ and then takes the ticks as the
 * new baseline. Tick changes fire the DataBinding listeners so the enclosing form sees a
 * modification. link must be an AssoDataObject or AssoDataObjectForPrep, as the casts require.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.AssoDataObjectForPrep;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Check list of the rows of a table (e.g. courses); the ticked rows are linked to the main record
 * through an association table (link/unlink of an AssoDataObject or AssoDataObjectForPrep).
 */
@SuppressWarnings("serial")
public class DataMultChoice extends JPanel implements DataComponent {

	private final DataObject master;
	private final DataObject source;
	private final DataObject link;
	private final String[] columns;
	private final DefaultTableModel model;
	private final JTable table;
	private final JScrollPane scrollPane;
	/**
	 * identifiers and editBegin run parallel to the model rows: index i holds the source key of
	 * row i and its tick at the last load or save.
	 */
	private final Vector<Identifier> identifiers = new Vector<Identifier>();
	private final Vector<Boolean> editBegin = new Vector<Boolean>();
	private final DataBinding listeners;
	/**
	 * The master identifier the ticks were loaded or saved for; saveValue compares it with the
	 * current one to spot a different record.
	 */
	private Identifier loadedFor;
	private boolean skipNextLoad;

	/**
	 * @param columns the columns of source shown right of the check box
	 * @param headers their headings
	 */
	public DataMultChoice(DataObject master, DataObject source, DataObject link, String[] columns, String[] headers) {
		super(new BorderLayout());
		this.master = master;
		this.source = source;
		this.link = link;
		this.columns = columns;
		listeners = new DataBinding(master, null);
		Object[] titles = new Object[headers.length + 1];
		titles[0] = "";
		System.arraycopy(headers, 0, titles, 1, headers.length);
		model = new DefaultTableModel(titles, 0) {
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int row, int column) {
				// Only the check box column is editable, and only while setEditable(true) leaves
				// the table enabled; table is read at call time, after the constructor has
				// assigned it.
				return column == 0 && table.isEnabled();
			}
		};
		model.addTableModelListener(e -> {
			// Row inserts from reload report TableModelEvent.ALL_COLUMNS, not 0, so only check box
			// changes reach this test, and only a difference from the baseline fires the
			// listeners.
			if (e.getColumn() == 0 && isModified()) {
				listeners.fire();
			}
		});
		table = new JTable(model);
		// The viewport is sized to show about six rows.
		table.setPreferredScrollableViewportSize(new Dimension(400, 6 * table.getRowHeight()));
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Lists the rows of the source table that meet condition (SQL without "where", null for all),
	 * none ticked until loadValue().
	 */
	public void reload(String condition) {
		model.setRowCount(0);
		identifiers.clear();
		editBegin.clear();
		// Holding the source's lock keeps the select, nextRow and closeQuery sequence from
		// interleaving with other code that synchronizes on the same object.
		synchronized (source) {
			// Rows are sorted by the first shown column; if select fails, the list stays empty but
			// closeQuery still runs.
			if (source.select("*", condition, columns[0])) {
				while (source.nextRow()) {
					Object[] row = new Object[columns.length + 1];
					row[0] = Boolean.FALSE;
					for (int i = 0; i < columns.length; i++) {
						// The index is shifted by one because column 0 holds the check box.
						row[i + 1] = source.getTextNoMatterWhatTypeOfColumn(columns[i]);
					}
					model.addRow(row);
					identifiers.add(source.getIdentifier());
					editBegin.add(Boolean.FALSE);
				}
			}
			source.closeQuery();
		}
		if (scrollPane.getParent() == null) {
			add(scrollPane, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public void setPreferedColumnSize(int[] sizes) {
		// The loop stops at the shorter of sizes and the column count; sizes[0] applies to the
		// check box column.
		for (int i = 0; i < sizes.length && i < table.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
		}
	}

	/**
	 * The next loadValue() does nothing (the caller reloads and loads itself).
	 */
	public void skipNextLoad() {
		skipNextLoad = true;
	}

	private boolean isLinked(Identifier detail) {
		if (link instanceof AssoDataObject) {
			return ((AssoDataObject) link).isLinked(master.getIdentifier(), detail);
		}
		return ((AssoDataObjectForPrep) link).isLinked(master.getIdentifier(), detail);
	}

	private void link(Identifier detail, boolean linked) {
		if (link instanceof AssoDataObject) {
			if (linked) {
				((AssoDataObject) link).link(master.getIdentifier(), detail);
			} else {
				((AssoDataObject) link).unlink(master.getIdentifier(), detail);
			}
		} else if (linked) {
			((AssoDataObjectForPrep) link).link(master.getIdentifier(), detail);
		} else {
			((AssoDataObjectForPrep) link).unlink(master.getIdentifier(), detail);
		}
	}

	private boolean isTicked(int row) {
		return Boolean.TRUE.equals(model.getValueAt(row, 0));
	}

	public DataObject getAssignedDataObject() {
		return master;
	}

	/** ticks the rows linked to the current main record */
	public void loadValue() {
		if (skipNextLoad) {
			skipNextLoad = false;
			return;
		}
		loadedFor = master.getIdentifier();
		for (int row = 0; row < identifiers.size(); row++) {
			// A master identifier that represents nothing ticks no row and does not query the link
			// table.
			boolean linked = !loadedFor.isRepresentativeForNothing() && isLinked(identifiers.get(row));
			editBegin.set(row, Boolean.valueOf(linked));
			model.setValueAt(Boolean.valueOf(linked), row, 0);
		}
	}

	/**
	 * Links the ticked and unlinks the unticked rows that changed; for a main record other than
	 * the loaded one (a new or copied entry) it links all ticked rows.
	 */
	public void saveValue() {
		// Example: after loading for record 5, the master switches to a copy with identifier 9, so
		// otherRecord is true; each ticked row is linked to 9 and unticked rows are skipped. For
		// the same record, a row ticked at load and now unticked gives false != true and is
		// unlinked.
		boolean otherRecord = loadedFor == null || !loadedFor.equals(master.getIdentifier());
		for (int row = 0; row < identifiers.size(); row++) {
			boolean ticked = isTicked(row);
			if (otherRecord ? ticked : ticked != editBegin.get(row).booleanValue()) {
				link(identifiers.get(row), ticked);
			}
			// Every row's baseline is updated, so isModified() returns false right after saving.
			editBegin.set(row, Boolean.valueOf(ticked));
		}
		loadedFor = master.getIdentifier();
	}

	public boolean isModified() {
		for (int row = 0; row < identifiers.size(); row++) {
			if (isTicked(row) != editBegin.get(row).booleanValue()) {
				return true;
			}
		}
		return false;
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		for (int row = 0; row < identifiers.size(); row++) {
			if (isTicked(row)) {
				return true;
			}
		}
		return false;
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void setRequired(boolean required) {
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		table.setEnabled(editable);
	}

	public void setToolTipText(String text) {
		table.setToolTipText(text);
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		listeners.add(l);
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		listeners.remove(l);
	}

	public void free() {
		listeners.free();
	}
}

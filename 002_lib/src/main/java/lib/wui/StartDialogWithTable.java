/*
 * Parameter dialog with storage, split vertically into an attribute list above and a record
 * selection table below. The constructor calls the subclass hooks in a fixed order:
 * getColumnHeaders builds the model, initGUI fills the attribute list, refreshTable loads the
 * rows, and getPreferreColumnWidth sizes the columns. Select-all and deselect-all buttons set
 * column 0 of every row, and by default only that column is editable.
 */
package lib.wui;

import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.TableColumn;

import lib.common.Parameter;
import lib.common.R;

public abstract class StartDialogWithTable extends ParameterDialogWithStorage {

	/**
	 * Editability is delegated to the outer isColumnEditable, so subclasses change it by
	 * overriding that method, not the model.
	 */
	protected class TableModel extends RecordSelectTableModel {

		public TableModel(String[] columnNames) {
			super(columnNames);
		}

		public boolean isCellEditable(int row, int col) {
			return StartDialogWithTable.this.isColumnEditable(col);
		}
	}

	protected JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	protected TableModel tableModel;

	protected RecordSelectTable table;
	
	public StartDialogWithTable(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		// The wait cursor stays on while the table is built and loaded, and is reset to the
		// default cursor at the end of the constructor.
		setCursor(waitCursor);

		//Tabelle ist angelegt
		tableModel = new TableModel(getColumnHeaders());
		table = new RecordSelectTable(tableModel);

		//Details koennen mit super registriert werden
		currentAttributeList = new AttributeList();
		
		jSplitPane1.add(currentAttributeList, 0);
		jSplitPane1.setBottomComponent(new JScrollPane(table));
		
		// Runs after currentAttributeList exists and before refreshTable. These abstract hooks run
		// inside this constructor, so a subclass's own field initializers have not yet run when
		// they are called.
		initGUI();
		
		//Die Daten muessen nun gelesen werden
		refreshTable();
		
		getContentPane().add(jSplitPane1, "Center");
		
		setPreferreColumnWidth(getPreferreColumnWidth());
		
		MustButton buttonSelectAll = new MustButton(R.getString("Alle_selektieren"));
		panelButtons.add(buttonSelectAll);
		buttonSelectAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// generalActionBeginnung runs first, then the flag in column 0 is set for every
				// current row, e.g. 5 rows give 5 setValueAt calls.
				generalActionBeginnung();
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					tableModel.setValueAt(true, i, 0);
				}
			}
		});

		MustButton buttonDeselectAll = new MustButton(R.getString("Alle_deselektieren"));
		panelButtons.add(buttonDeselectAll);
		buttonDeselectAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					tableModel.setValueAt(false, i, 0);
				}
			}
		});
		// Installed after refreshTable, so the sorter is attached to a model that already holds
		// its rows.
		tableModel.setRowSorter(table);	
		
		setCursor(defaultCursor);
		
	}

	/**
	 * Column 0 holds the selection flag that the select and deselect buttons write.
	 */
	protected boolean isColumnEditable(int col) {
		if (col == 0) return true;
		return false;
	}

	protected abstract void initGUI();

	protected abstract int[] getPreferreColumnWidth();

	protected abstract String[] getColumnHeaders();
	
	protected abstract void refreshTable();

	/**
	 * The width array may have no more entries than the table has columns, or getColumn fails.
	 * Entry i sizes column i, and columns beyond the array keep their width.
	 */
	public void setPreferreColumnWidth(int[] columnWidth) {
		for (int i = 0; i < columnWidth.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(columnWidth[i]);
		}
	}
	
	protected boolean isInputAccepted() {
		return true;
	}
	
	protected abstract void afterExecution();

}

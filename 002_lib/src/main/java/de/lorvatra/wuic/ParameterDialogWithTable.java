package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.table.TableColumnModel;

/**
 * Parameter dialog with a table of records to act on; column 0 holds the check box that says
 * whether act() applies to the row. Subclasses place the table; panelBottom holds the buttons
 * and the status line.
 */
public abstract class ParameterDialogWithTable extends ParameterDialogWithStorage {

	private static final long serialVersionUID = 1L;

	protected RecordSelectTableModel tableModel;
	protected RecordSelectTable table;
	protected JPanel panelBottom = new JPanel(new BorderLayout());

	public ParameterDialogWithTable(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame, parameterStore);
		tableModel = new RecordSelectTableModel(getColumnHeaders()) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return getRowCount() > 0 && getValueAt(0, column) != null ? getValueAt(0, column).getClass() : Object.class;
			}
		};
		table = new RecordSelectTable(tableModel);
		int[] widths = getPreferreColumnWidth();
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
			columns.getColumn(i).setPreferredWidth(widths[i]);
		}
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		panelBottom.add(statusLabel, BorderLayout.SOUTH);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
	}

	protected abstract String[] getColumnHeaders();

	protected abstract int[] getPreferreColumnWidth();

	/** true if the check box of the row (in model order) is ticked */
	protected boolean isToApplyRow(int row) {
		return Boolean.TRUE.equals(tableModel.getValueAt(row, 0));
	}

	/** buttons that tick or clear the check boxes of all rows */
	protected void createSelectDeselectButtons() {
		MustButton selectAll = new MustButton(getTranslation("TEXT_SELECT_ALL"));
		selectAll.addActionListener(e -> setAllRowsApplied(true));
		MustButton deselectAll = new MustButton(getTranslation("TEXT_DESELECT_ALL"));
		deselectAll.addActionListener(e -> setAllRowsApplied(false));
		panelButtons.add(selectAll, 0);
		panelButtons.add(deselectAll, 1);
	}

	private void setAllRowsApplied(boolean applied) {
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			tableModel.setValueAt(applied, i, 0);
		}
	}

	public void setDefaultBbutton(MustButton button) {
		getRootPane().setDefaultButton(button);
	}
}

package de.lorvatra.wuic;

import javax.swing.JTable;

@SuppressWarnings("serial")
public class MustTable extends JTable {

	public MustTable() {
		super();
	}

	/**
	 * Scrolls row (a view index; too large ones mean the last row) into view.
	 */
	public void ensureIndexIsVisible(int row) {
		row = Math.min(row, getRowCount() - 1);
		if (row >= 0) {
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

}

/*
 * A DefaultTableModel subtype built from row data and column names.
 */
package de.lorvatra.wuic;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class MustTableModel extends DefaultTableModel {

	public MustTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

}

/*
 * Opens a window that lists every table the connection's metadata reports and shows the chosen one
 * read-only. It loads at most 10000 rows and reads every value as a string. The combo box and
 * qualifiedNames are filled in step, so a selection index picks the matching quoted name. Choosing
 * an item reloads the grid, and errors go to the log and the status line.
 */
package lib.wui;

import de.lorvatra.io.Logger;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import lib.common.R;

/**
 * Free data access: lists the tables of the connection and shows the rows of the chosen one.
 */
@SuppressWarnings("serial")
public class FrDtaAcc extends JFrame {
	private static final int MAX_ROWS = 10000;

	private final Connection connection;
	private final JComboBox<String> tables = new JComboBox<String>();
	/**
	 * Same order as the combo box items. Each entry is the schema, when the driver gives one, plus
	 * the table name, each wrapped in the identifier quote.
	 */
	private final Vector<String> qualifiedNames = new Vector<String>();
	private final DefaultTableModel dataModel = new DefaultTableModel() {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JLabel statusLabel = new JLabel(" ");

	public FrDtaAcc(Connection connection) {
		super(R.getString("Freier_Datenzugriff"));
		this.connection = connection;
		try {
			DatabaseMetaData meta = connection.getMetaData();
			// When quoting is not supported, JDBC returns a single space; trim turns it into an
			// empty string, so names are then left unquoted.
			String quote = meta.getIdentifierQuoteString().trim();
			try (ResultSet rs = meta.getTables(null, null, "%", new String[] {"TABLE"})) {
				while (rs.next()) {
					String schema = rs.getString("TABLE_SCHEM");
					tables.addItem(rs.getString("TABLE_NAME"));
					// For example, schema APP, table LESER and a double-quote character give
					// "APP"."LESER".
					qualifiedNames.add((schema == null ? "" : quote + schema + quote + ".")
							+ quote + rs.getString("TABLE_NAME") + quote);
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			statusLabel.setText(e.getMessage());
		}
		// The listener is added after filling, so the selection events fired while items are added
		// do not load anything; the first table is loaded explicitly below.
		tables.addActionListener(e -> show(tables.getSelectedIndex()));
		getContentPane().add(tables, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JTable(dataModel)), BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 500);
		if (tables.getItemCount() > 0) {
			show(0);
		}
		setVisible(true);
	}

	private void show(int tableIndex) {
		// Clearing both rows and columns first keeps the previous table's columns from staying in
		// the grid.
		dataModel.setRowCount(0);
		dataModel.setColumnCount(0);
		try (Statement stmt = connection.createStatement()) {
			// Reading stops after 10000 rows, so for a larger table the status line shows 10000.
			stmt.setMaxRows(MAX_ROWS);
			try (ResultSet rs = stmt.executeQuery("select * from " + qualifiedNames.get(tableIndex))) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					dataModel.addColumn(meta.getColumnLabel(i));
				}
				while (rs.next()) {
					Vector<Object> row = new Vector<Object>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// SQL NULL arrives as null and is put into the row as it is.
						row.add(rs.getString(i));
					}
					dataModel.addRow(row);
				}
			}
			// Shows the number of rows loaded. On failure the message shows instead, and the grid
			// keeps whatever was loaded before the error.
			statusLabel.setText(String.valueOf(dataModel.getRowCount()));
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			statusLabel.setText(e.getMessage());
		}
	}
}

/*
 * The constructor builds the window and shows it at once. The Execute button runs execute() on the
 * event thread. execute() clears the table, runs the text as one statement on the given
 * connection, and then fills either the table or the status line. An SQLException is logged, and
 * its message appears in the status line.
 */
package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * A console for free SQL on the connection: a query shows its rows, any other statement the number
 * of rows it changed.
 */
@SuppressWarnings("serial")
public class FrSqlExc extends JFrame {
	/**
	 * Passed to setMaxRows, so a query shows at most this many rows, and the status count never
	 * exceeds it.
	 */
	private static final int MAX_ROWS = 10000;

	private final Connection connection;
	private final JTextArea sqlText = new JTextArea(6, 60);
	private final DefaultTableModel resultModel = new DefaultTableModel();
	private final JLabel statusLabel = new JLabel(" ");

	public FrSqlExc(Connection connection) {
		super("SQL");
		this.connection = connection;
		JButton execute = new JButton("Execute");
		execute.addActionListener(e -> execute());
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JScrollPane(sqlText), BorderLayout.CENTER);
		top.add(execute, BorderLayout.EAST);
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(new JTable(resultModel))), BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 500);
		setVisible(true);
	}

	private void execute() {
		String sql = sqlText.getText().trim();
		// Only one trailing semicolon is cut: "x;;" becomes "x;".
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		// Rows and columns are cleared first, so a failing statement leaves an empty table.
		resultModel.setRowCount(0);
		resultModel.setColumnCount(0);
		try (Statement stmt = connection.createStatement()) {
			stmt.setMaxRows(MAX_ROWS);
			// execute returns true only when the first result is a result set; otherwise
			// getUpdateCount gives the changed rows.
			if (stmt.execute(sql)) {
				try (ResultSet rs = stmt.getResultSet()) {
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						resultModel.addColumn(meta.getColumnLabel(i));
					}
					while (rs.next()) {
						Vector<Object> row = new Vector<Object>();
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							// Each value is read as text, so the table shows the driver's string
							// form, and SQL NULL gives an empty cell.
							row.add(rs.getString(i));
						}
						resultModel.addRow(row);
					}
				}
				statusLabel.setText(resultModel.getRowCount() + " rows");
			} else {
				statusLabel.setText(stmt.getUpdateCount() + " rows changed");
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			statusLabel.setText(e.getMessage());
		}
	}
}

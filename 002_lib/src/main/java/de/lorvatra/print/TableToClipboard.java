/*
 * The constructor reads the table in view order, one pass for the heads and one per row. It fills
 * a plain-text builder and an HTML builder side by side and hands both to one Content on the
 * clipboard. getShownText and escape are package-wide helpers, so TableToHTML reads and escapes
 * cells the same way. Content gives the HTML or the text, depending on the flavor the pasting
 * program asks for.
 */
package de.lorvatra.print;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Copies the rows of a table, as shown, to the system clipboard: as tab-separated text and as an
 * HTML table, both under the title.
 */
public class TableToClipboard {

	/**
	 * @param columnNames the heads of the table model's columns; the table's own heads where
	 *        missing
	 */
	public TableToClipboard(String title, String applicationName, JTable table, String[] columnNames) {
		StringBuilder text = new StringBuilder(title).append('\n');
		StringBuilder html = new StringBuilder("<HTML><HEAD><META NAME=\"generator\" CONTENT=\"").append(escape(applicationName))
				.append("\"><TITLE>").append(escape(title)).append("</TITLE></HEAD><BODY><H3>").append(escape(title))
				.append("</H3><TABLE BORDER=1><TR>");
		for (int column = 0; column < table.getColumnCount(); column++) {
			int modelColumn = table.convertColumnIndexToModel(column);
			// A moved column is looked up by its model index. For example, view column 0 showing
			// model column 2 takes columnNames[2]. If columnNames has only two entries, it falls
			// back to the table's own head.
			String head = columnNames != null && modelColumn < columnNames.length ? columnNames[modelColumn] : table.getColumnName(column);
			text.append(column > 0 ? "\t" : "").append(head);
			html.append("<TH>").append(escape(head)).append("</TH>");
		}
		html.append("</TR>");
		for (int row = 0; row < table.getRowCount(); row++) {
			text.append('\n');
			html.append("<TR>");
			for (int column = 0; column < table.getColumnCount(); column++) {
				String value = getShownText(table, row, column);
				// Tabs and line breaks become spaces, so each row stays one line and the cells
				// stay under their heads; the HTML cell keeps the raw value.
				text.append(column > 0 ? "\t" : "").append(value.replace('\t', ' ').replace('\n', ' '));
				html.append("<TD>").append(escape(value)).append("</TD>");
			}
			html.append("</TR>");
		}
		html.append("</TABLE></BODY></HTML>");
		// No owner is passed, so nothing is told when other content replaces this.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Content(text.toString(), html.toString()), null);
	}

	/**
	 * The text of the cell as its renderer shows it.
	 */
	static String getShownText(JTable table, int row, int column) {
		// prepareRenderer sets the renderer up for this cell, so the text matches what is on
		// screen, such as formatted numbers.
		Component component = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
		if (component instanceof JLabel) {
			return ((JLabel) component).getText() == null ? "" : ((JLabel) component).getText().trim();
		}
		if (component instanceof AbstractButton) {
			// A button renderer, as for a check box, gives "X" when selected and "" when not.
			return ((AbstractButton) component).isSelected() ? "X" : "";
		}
		// Other renderers fall back to the model value's toString, with "" for null.
		Object value = table.getValueAt(row, column);
		return value == null ? "" : value.toString();
	}

	static String escape(String text) {
		// Ampersands are replaced first so the & of the inserted entities isn't escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c". Null gives "".
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static class Content implements Transferable {

		private static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html;class=java.lang.String", "HTML");

		private final String text;
		private final String html;

		Content(String text, String html) {
			this.text = text;
			this.html = html;
		}

		public DataFlavor[] getTransferDataFlavors() {
			// HTML is listed first, since the flavors are returned in order of preference.
			return new DataFlavor[] { HTML_FLAVOR, DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(HTML_FLAVOR) || flavor.equals(DataFlavor.stringFlavor);
		}

		/**
		 * Any flavor other than the two offered throws.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.equals(HTML_FLAVOR)) {
				return html;
			}
			if (flavor.equals(DataFlavor.stringFlavor)) {
				return text;
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}

}

package de.lorvatra.print;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.middle.SessionResources;

import java.io.IOException;

import javax.swing.JTable;

/**
 * Writes a table as it is shown (columns in their order, cells as rendered) into an HTML file.
 * The cells are read when the object is made, so it is to be made on the event dispatch thread.
 */
public class TableToHTML extends HTMLOutputThread {

	private final String fileBaseName;
	private final String title;
	private final String applicationName;
	private final String[] heads;
	private final String[][] cells;

	/**
	 * @param applicationName the program named in the file
	 */
	public TableToHTML(SessionResources sessionResources, String outputDir, String fileBaseName, String title,
			String applicationName, JTable table) throws IOException {
		super(sessionResources);
		this.fileBaseName = fileBaseName;
		this.title = title;
		this.applicationName = applicationName;
		heads = new String[table.getColumnCount()];
		for (int column = 0; column < heads.length; column++) {
			heads[column] = table.getColumnName(column);
		}
		cells = new String[table.getRowCount()][heads.length];
		for (int row = 0; row < cells.length; row++) {
			for (int column = 0; column < heads.length; column++) {
				cells[row][column] = TableToClipboard.getShownText(table, row, column);
			}
		}
		setOutputFolder(outputDir);
	}

	@Override
	public String getFileName() {
		return fileBaseName + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		createOutputFile(title, applicationName);
		out.outputHeader(true);
		out.writelnNonConverted("<H2>" + TableToClipboard.escape(title) + "</H2>");
		out.writelnNonConverted("<TABLE BORDER=" + getBorder() + " CELLSPACING=0 CELLPADDING=2>");
		StringBuilder head = new StringBuilder("<TR>");
		for (String cell : heads) {
			head.append("<TH>").append(TableToClipboard.escape(cell)).append("</TH>");
		}
		out.writelnNonConverted(head.append("</TR>").toString());
		for (int row = 0; row < cells.length && isToRun(); row++) {
			StringBuilder line = new StringBuilder("<TR>");
			for (String cell : cells[row]) {
				line.append(cell.length() == 0 ? "<TD>&nbsp;</TD>" : "<TD>" + TableToClipboard.escape(cell) + "</TD>");
			}
			out.writelnNonConverted(line.append("</TR>").toString());
		}
		out.writelnNonConverted("</TABLE>");
		out.outputFooter();
		out.close();
	}

}

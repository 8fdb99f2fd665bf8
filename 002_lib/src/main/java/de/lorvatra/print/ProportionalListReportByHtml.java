package de.lorvatra.print;

import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.SessionResources;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list written as an HTML file: its tables have a grid of columns (left margin, the proportion's
 * columns, right margin), and each cell spans as many of them as its column's proportion.
 */
public abstract class ProportionalListReportByHtml extends InterruptibleBatchThread {

	protected HtmlFile out;
	/** the writer a subclass may open out on later; null writes to the file */
	protected Writer writer;

	private int leftMargin;
	private int rightMargin;
	private int[] proportion;
	private boolean inTable;

	/**
	 * Opens the file pathWithoutExtension + ".html".
	 */
	public ProportionalListReportByHtml(SessionResources sessionResources, String pathWithoutExtension, String title,
			String applicationName) throws IOException {
		this(sessionResources, pathWithoutExtension, title, applicationName, true);
	}

	/**
	 * @param createOut false leaves out to the subclass
	 */
	public ProportionalListReportByHtml(SessionResources sessionResources, String pathWithoutExtension, String title,
			String applicationName, boolean createOut) throws IOException {
		super(sessionResources, title);
		if (createOut) {
			out = new HtmlFile(pathWithoutExtension, title, applicationName);
		}
	}

	/**
	 * @param leftMargin the number of empty grid columns left of the table's cells
	 */
	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	/**
	 * @param proportion the number of grid columns each column spans; null for plain cells
	 */
	public void setDefaultProportion(int[] proportion) {
		this.proportion = proportion;
	}

	public void beginHtml() {
		out.outputHeader();
	}

	/**
	 * Ends the page and closes the file.
	 */
	public void endHtml() {
		out.outputFooter();
		out.close();
	}

	public void presentInBrowser() {
		out.presentInBrowser();
	}

	/**
	 * Begins a table over the whole width with the grid of the default proportion.
	 */
	public void beginTable() {
		out.writelnNonConverted("<TABLE WIDTH=\"100%\" BORDER=0 CELLSPACING=0 CELLPADDING=2>");
		if (proportion != null) {
			int columns = leftMargin + rightMargin;
			for (int width : proportion) {
				columns += width;
			}
			StringBuilder grid = new StringBuilder("<COLGROUP>");
			for (int i = 0; i < columns; i++) {
				grid.append("<COL WIDTH=\"").append(100.0f / columns).append("%\">");
			}
			out.writelnNonConverted(grid.append("</COLGROUP>").toString());
		}
		inTable = true;
	}

	/**
	 * Begins a table as wide as its content.
	 */
	public void beginTableNormal() {
		out.writelnNonConverted("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2>");
		inTable = true;
	}

	public void endTable() {
		out.writelnNonConverted("</TABLE>");
		inTable = false;
	}

	public void outputTitle(String title) {
		out.writeln("<H2>" + title + "</H2>");
	}

	/**
	 * A row with the label and the value.
	 */
	public void outputParameter(String label, String value) {
		println(new String[] { label + ":", value });
	}

	/**
	 * A row with the label and the date in the locale's medium format.
	 */
	public void outputParameter(String label, Locale locale, Date date) {
		outputParameter(label, date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date));
	}

	/**
	 * A row of bold column heads.
	 */
	public void outputHead(String[] heads, int[] proportion, int[] align) {
		String[] bold = new String[heads.length];
		for (int i = 0; i < heads.length; i++) {
			bold[i] = "<B>" + heads[i] + "</B>";
		}
		println(bold, proportion, align);
	}

	/**
	 * A row in the default proportion; outside a table the cells as a line of text.
	 */
	public void println(String[] cells) {
		println(cells, proportion, null);
	}

	/**
	 * @param align per cell 0 = left, 1 = centred, 2 = right; null = left
	 */
	public void println(String[] cells, int[] proportion, int[] align) {
		if (!inTable) {
			out.writeln(String.join(" ", cells));
			return;
		}
		StringBuilder row = new StringBuilder("<TR>");
		if (proportion != null && leftMargin > 0) {
			row.append("<TD COLSPAN=").append(leftMargin).append("></TD>");
		}
		for (int i = 0; i < cells.length; i++) {
			row.append("<TD");
			if (proportion != null && i < proportion.length) {
				row.append(" COLSPAN=").append(proportion[i]);
			}
			if (align != null && i < align.length && align[i] == 2) {
				row.append(" ALIGN=RIGHT");
			} else if (align != null && i < align.length && align[i] == 1) {
				row.append(" ALIGN=CENTER");
			}
			row.append(">").append(cells[i] == null ? "" : cells[i]).append("</TD>");
		}
		if (proportion != null && rightMargin > 0) {
			row.append("<TD COLSPAN=").append(rightMargin).append("></TD>");
		}
		out.writeln(row.append("</TR>").toString());
	}

}

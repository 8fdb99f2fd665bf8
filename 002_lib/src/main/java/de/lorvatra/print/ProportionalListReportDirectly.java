package de.lorvatra.print;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StandardDecimalFormat;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.Vector;

import javax.print.PrintService;

/**
 * A list printed directly on the printer: fillList() adds the rows, whose columns share the width
 * in proportion to the default proportion, and the pages are printed when it is done. Without a
 * printer the thread ends with an exception.
 */
public abstract class ProportionalListReportDirectly extends InterruptibleBatchThread implements Printable {

	/**
	 * Where the next row goes.
	 */
	public static class PrintPosition {

		/** the page index, 0 = first page */
		public int page;

		PrintPosition(int page) {
			this.page = page;
		}
	}

	protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

	private Font font;
	private int[] proportion;
	private int[] alignments = {};
	private PrintService printService;
	private String tray;
	private int copies = 1;
	private RowLayout layout;

	public ProportionalListReportDirectly(SessionResources sessionResources) {
		super(sessionResources);
	}

	/**
	 * Adds the rows of the list.
	 */
	protected abstract void fillList();

	/**
	 * The format of the pages, by default the printer's default page.
	 */
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		return printerJob.defaultPage();
	}

	public String getPrinterJobName() {
		return getClass().getSimpleName();
	}

	/**
	 * @param printerName the printer's name; null or "" for the default printer
	 */
	public void setPrinter(String printerName) {
		setPrinter(printerName, null);
	}

	/**
	 * @param tray the paper tray's name; null or "" for the printer's choice
	 */
	public void setPrinter(String printerName, String tray) {
		printService = Printers.lookup(printerName);
		this.tray = tray;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	@Override
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		PrinterJob job = Printers.createJob(printService);
		PageFormat pageFormat = getPageFormat(job);
		layout = new RowLayout(pageFormat);
		font = defaultFont;
		fillList();
		if (isToRun()) {
			setStatusInformation(getPrinterJobName());
			Printers.print(job, this, pageFormat, getPrinterJobName(), tray, copies, 0);
		}
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex >= layout.getPageCount()) {
			return NO_SUCH_PAGE;
		}
		printFixStuff(g, pageFormat, pageIndex);
		layout.draw((Graphics2D) g, pageIndex);
		return PAGE_EXISTS;
	}

	/**
	 * Draws what is on the page besides the rows, before them.
	 */
	protected void printFixStuff(Graphics g, PageFormat pageFormat, int pageIndex) {
	}

	/**
	 * @param proportion the relative widths of the columns of the following rows; null for equal
	 *        widths. The alignments are reset to left.
	 */
	public void setDefaultProportion(int[] proportion) {
		this.proportion = proportion;
		alignments = new int[0];
	}

	public void setDefaultProportion(Vector<Integer> proportion) {
		setDefaultProportion(proportion.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * @param align 0 = left, 1 = centred, 2 = right
	 */
	public void setAlignment(int column, int align) {
		if (column >= alignments.length) {
			alignments = Arrays.copyOf(alignments, column + 1);
		}
		alignments[column] = align;
	}

	/**
	 * Adds a line of text over the whole width.
	 */
	public void add(String text) {
		layout.addRow(new String[] { text }, null, null, font, false);
	}

	public void add(String[] row) {
		layout.addRow(row, proportion, alignments, font, false);
	}

	public void add(Vector<String> row) {
		add(row.toArray(new String[0]));
	}

	/**
	 * Adds the title in a bold font 4 points larger, and half an empty line.
	 */
	public void addTitle(String title) {
		Font titleFont = new Font(font.getFamily(), Font.BOLD, font.getSize() + 4);
		layout.addRow(new String[] { title }, null, null, titleFont, false);
		layout.addSpace(0.5, font);
	}

	public void addTableHeader(String[] headers) {
		layout.addRow(headers, proportion, alignments, font.deriveFont(Font.BOLD), true);
	}

	public void addTableHeader(Vector<String> headers) {
		addTableHeader(headers.toArray(new String[0]));
	}

	public void addEmptyLine() {
		addEmptyLine(1);
	}

	/**
	 * Adds an empty space of factor lines.
	 */
	public void addEmptyLine(double factor) {
		layout.addSpace(factor, font);
	}

	public void addHLine() {
		layout.addHLine();
	}

	/**
	 * Continues on a new page.
	 */
	public void pageFeed() {
		layout.pageFeed();
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void resetFont() {
		font = defaultFont;
	}

	public Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * A price or amount with two decimals.
	 */
	public String format(double value) {
		return StandardDecimalFormat.getInstance().format(value);
	}

	public PrintPosition getCurrentPrintPosition() {
		return new PrintPosition(layout.getPage());
	}

}

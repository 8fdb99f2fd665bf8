package de.lorvatra.print;

import de.lorvatra.io.Logger;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

/**
 * A print job whose pages a subclass draws in print(Graphics, PageFormat, int), in points from the
 * page's top left corner. print(..) prints on the printer set by setPrinter (else the default
 * printer); errors, as a missing printer, are logged.
 */
public abstract class SimplePrinting implements Printable {

	/** the printer, null for the default printer */
	protected PrintService printService;
	/** the y position of the current line */
	protected double curY;
	/** the distance of two lines */
	protected int lineFeed = 14;
	/** the font before setOnBold */
	protected Font originalFont;

	private int printerDialog;
	private int leftPrintStart;
	private int rightPrintEnding;
	private int topPrintStart;
	private int bottomPrintEnding;

	/**
	 * Millimetres in points (1/72 inch), rounded.
	 */
	public static int getPx(int mm) {
		return getPx((double) mm);
	}

	public static int getPx(double mm) {
		return (int) Math.round(MustDrawer.getPxD(mm));
	}

	/**
	 * @param printerName the printer's name; null or "" for the default printer
	 */
	public void setPrinter(String printerName) {
		printService = Printers.lookup(printerName);
	}

	/**
	 * @param mode 0 = print without a dialog, 1 = with the print dialog, 2 = with the page setup
	 *        dialog, 3 = with both
	 */
	public void setPrinterDialog(int mode) {
		printerDialog = mode;
	}

	public void print() {
		print(getClass().getSimpleName());
	}

	public void print(String jobName) {
		print(jobName, 1);
	}

	public void print(String jobName, int copies) {
		try {
			PrinterJob job = Printers.createJob(printService);
			PageFormat pageFormat = getPageFormat(job);
			if (pageFormat == null) {
				pageFormat = job.defaultPage();
			}
			setMargins(pageFormat);
			beforePrinting();
			if (Printers.print(job, this, pageFormat, jobName, null, copies, printerDialog)) {
				afterPrinting();
			}
		} catch (PrinterException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * The format of the pages; null for the printer's default page.
	 */
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		return printerJob == null ? null : printerJob.defaultPage();
	}

	/**
	 * Sets the print starts and endings to the imageable area of the format.
	 */
	protected void setMargins(PageFormat pageFormat) {
		leftPrintStart = (int) pageFormat.getImageableX();
		rightPrintEnding = (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth());
		topPrintStart = (int) pageFormat.getImageableY();
		bottomPrintEnding = (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight());
		curY = topPrintStart;
	}

	/**
	 * Called after the margins are set and before the first page is printed.
	 */
	protected void beforePrinting() {
	}

	/**
	 * Called when the job has been handed to the printer.
	 */
	protected void afterPrinting() {
	}

	public int getLeftPrintStart() {
		return leftPrintStart;
	}

	public void setLeftPrintStart(int leftPrintStart) {
		this.leftPrintStart = leftPrintStart;
	}

	public int getRightPrintEnding() {
		return rightPrintEnding;
	}

	public void setRightPrintEnding(int rightPrintEnding) {
		this.rightPrintEnding = rightPrintEnding;
	}

	public int getTopPrintStart() {
		return topPrintStart;
	}

	public void setTopPrintStart(int topPrintStart) {
		this.topPrintStart = topPrintStart;
	}

	public int getBottomPrintEnding() {
		return bottomPrintEnding;
	}

	public void setBottomPrintEnding(int bottomPrintEnding) {
		this.bottomPrintEnding = bottomPrintEnding;
	}

	/**
	 * The x at which the text ends at rightEdge.
	 */
	public int getRightAllignStartPoint(Graphics g, String text, int rightEdge) {
		return rightEdge - g.getFontMetrics().stringWidth(text);
	}

	/**
	 * The offset at which the text ends at the end of a column of the width.
	 */
	public int getRightAllignOffset(Graphics g, String text, int width) {
		return width - g.getFontMetrics().stringWidth(text);
	}

	/**
	 * The text, shortened with "..." to fit the width in the current font.
	 */
	public String limit(String text, Graphics2D g, int width) {
		FontMetrics metrics = g.getFontMetrics();
		if (text == null || metrics.stringWidth(text) <= width) {
			return text;
		}
		int length = text.length();
		while (length > 0 && metrics.stringWidth(text.substring(0, length) + "...") > width) {
			length--;
		}
		return text.substring(0, length) + "...";
	}

	/**
	 * The text cut to at most maxChars characters.
	 */
	public String limit(String text, int maxChars) {
		return text == null || text.length() <= maxChars ? text : text.substring(0, maxChars);
	}

	/**
	 * The text broken at blanks into lines that fit the width in the current font; a word longer
	 * than the width is broken within.
	 */
	public List<String> wrap(String text, Graphics g, int width) {
		return wrap(text, g.getFontMetrics(), width);
	}

	static List<String> wrap(String text, FontMetrics metrics, double width) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : (text == null ? "" : text).split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (metrics.stringWidth(candidate) <= width || candidate.length() <= 1) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				while (word.length() > 1 && metrics.stringWidth(word) > width) {
					int end = word.length() - 1;
					while (end > 1 && metrics.stringWidth(word.substring(0, end)) > width) {
						end--;
					}
					lines.add(word.substring(0, end));
					word = word.substring(end);
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/**
	 * Sets the font back to the one before setOnBold.
	 */
	public void resetFont(Graphics g) {
		if (originalFont != null) {
			g.setFont(originalFont);
		}
	}

	public void setOnBold(Graphics g) {
		if (originalFont == null) {
			originalFont = g.getFont();
		}
		g.setFont(g.getFont().deriveFont(Font.BOLD));
	}

}

package de.lorvatra.print;

import de.lorvatra.io.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * A print job whose pages cachePages() puts together beforehand with newPage(), print(..),
 * printBarcode(..), printLine(..) and printIamge(..); the pages are then printed as cached.
 * Coordinates are in points from the page's top left corner, moved by the motif offset of the
 * page format.
 */
public abstract class CachedPrintingIncludingBarcodes extends SimplePrinting {

	private static final double IMAGE_HEIGHT = 70;
	private static final double IMAGE_MAX_WIDTH = 90;

	/** the font of print(text, x, y) */
	protected Font currentFont = new Font("SansSerif", Font.PLAIN, 10);
	/** for font metrics while the pages are cached */
	protected Graphics2D firstGraphics;
	/** the cached pages: the drawing operations of each page */
	protected List<List<Consumer<Graphics2D>>> printablePages = new ArrayList<>();

	private final BarcodeDrawer barcodeDrawer = new BarcodeDrawer();

	/**
	 * Puts the pages together, starting each with newPage().
	 */
	protected abstract void cachePages();

	/**
	 * The printer's default page; null without a job.
	 */
	@Override
	protected MotivePageFormat getPageFormat(PrinterJob printerJob) {
		return printerJob == null ? null : new MotivePageFormat(printerJob.defaultPage());
	}

	@Override
	protected void beforePrinting() {
		super.beforePrinting();
		firstGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		firstGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		firstGraphics.setFont(currentFont);
		printablePages = new ArrayList<>();
		cachePages();
	}

	@Override
	protected void afterPrinting() {
		super.afterPrinting();
		firstGraphics.dispose();
	}

	/**
	 * Starts a new page; curY is set to the top print start.
	 */
	protected void newPage() {
		printablePages.add(new ArrayList<>());
		curY = getTopPrintStart();
	}

	/**
	 * Draws the text in the current font with its base line at y.
	 */
	public void print(String text, int x, int y) {
		print(text, currentFont, x, y, Color.BLACK);
	}

	public void print(String text, int x, int y, Color color) {
		print(text, currentFont, x, y, color);
	}

	public void print(String text, Font font, int x, int y) {
		print(text, font, x, y, Color.BLACK);
	}

	public void print(String text, Font font, int x, int y, Color color) {
		if (text == null || text.length() == 0) {
			return;
		}
		cache(g -> {
			g.setFont(font);
			g.setColor(color);
			g.drawString(text, x, y);
		});
	}

	/**
	 * Draws the barcode of the code with its top left corner at x, y.
	 */
	public void printBarcode(String code, int x, int y) {
		cache(g -> barcodeDrawer.drawBarcode(g, code, x, y));
	}

	/**
	 * Draws a line from the left print start to the right print ending.
	 */
	public void printLine(int y) {
		int left = getLeftPrintStart();
		int right = getRightPrintEnding();
		cache(g -> {
			g.setColor(Color.BLACK);
			g.draw(new Line2D.Double(left, y, right, y));
		});
	}

	/**
	 * Draws the image file with its top left corner at x, y, 70 points high (at most 90 wide); a
	 * file that can't be read is logged and left out.
	 */
	public void printIamge(String path, int x, int y) {
		try {
			Image image = ImageIO.read(new File(path));
			if (image == null) {
				Logger.getInstance().error(getClass(), "no image: " + path);
				return;
			}
			double scale = Math.min(IMAGE_HEIGHT / image.getHeight(null), IMAGE_MAX_WIDTH / image.getWidth(null));
			int width = (int) (image.getWidth(null) * scale);
			int height = (int) (image.getHeight(null) * scale);
			cache(g -> g.drawImage(image, x, y, width, height, null));
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), "image " + path + ": " + e.getMessage());
		}
	}

	private void cache(Consumer<Graphics2D> drawing) {
		if (printablePages.isEmpty()) {
			newPage();
		}
		printablePages.get(printablePages.size() - 1).add(drawing);
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (pageIndex >= printablePages.size()) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if (pageFormat instanceof MotivePageFormat) {
			g2.translate(((MotivePageFormat) pageFormat).getMotiveOffsetX(), ((MotivePageFormat) pageFormat).getMotiveOffsetY());
		}
		for (Consumer<Graphics2D> drawing : printablePages.get(pageIndex)) {
			drawing.accept(g2);
		}
		g2.dispose();
		return PAGE_EXISTS;
	}

}

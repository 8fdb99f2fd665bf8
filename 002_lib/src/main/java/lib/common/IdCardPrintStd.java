package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.Forms;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.MustDrawer;
import de.lorvatra.print.SheetPrinting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Vector;

/**
 * Prints one label or card per identifier onto A4 sheets laid out by a form of Forms, from the
 * first unused label on. printElement draws an element with the draw methods, whose positions are
 * millimetres from the label's top left corner.
 */
public abstract class IdCardPrintStd extends SheetPrinting {

	private static final int STANDARD_FONT_SIZE = 10;

	private final Vector<Identifier> ids;
	private final BarcodeDrawer barcodeDrawer = new BarcodeDrawer();
	private String defaultFontName;
	/** the graphics the draw methods draw on */
	private Graphics2D graphics;
	/** the label on the graphics, in points */
	private Rectangle2D label;

	/**
	 * @param formId the id of the sheet in Forms
	 * @param exhausted the number of labels already used on the first sheet
	 */
	public IdCardPrintStd(Vector<Identifier> ids, int formId, int exhausted) {
		this(ids, Forms.getForm(formId), exhausted);
	}

	IdCardPrintStd(Vector<Identifier> ids, Forms.Form form, int exhausted) {
		super(form, exhausted);
		this.ids = ids;
		barcodeDrawer.setBarcodeType(Parameter.getInstance().getBarcodeType());
	}

	/**
	 * Draws the element of the id into the label.
	 */
	protected abstract void printElement(Identifier id);

	/**
	 * @param defaultFontName the font of the texts; null or "" for SansSerif
	 */
	public void setDefaultFontName(String defaultFontName) {
		this.defaultFontName = defaultFontName;
	}

	/**
	 * Directs the draw methods to the label, a rectangle in points on the graphics.
	 */
	public void setTarget(Graphics2D graphics, Rectangle2D label) {
		this.graphics = graphics;
		this.label = label;
	}

	/**
	 * An A4 page in the form's orientation; declared again so that lib.common (the tests) can ask
	 * for it.
	 */
	@Override
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		return super.getPageFormat(printerJob);
	}

	@Override
	protected int getItemCount() {
		return ids.size();
	}

	@Override
	protected void drawItem(Graphics2D g, int index, Rectangle2D label) {
		setTarget(g, label);
		printElement(ids.get(index));
	}

	private double getX(int mm) {
		return label.getX() + MustDrawer.getPxD(mm);
	}

	private double getY(int mm) {
		return label.getY() + MustDrawer.getPxD(mm);
	}

	/**
	 * Draws the text with its base line at y, from x on.
	 * 
	 * @param fontSize in points; 0 for the standard size
	 */
	protected void drawString(String text, int x, int y, int fontSize, boolean bold) {
		String fontName = defaultFontName == null || defaultFontName.length() == 0 ? Font.SANS_SERIF : defaultFontName;
		graphics.setFont(new Font(fontName, bold ? Font.BOLD : Font.PLAIN, fontSize > 0 ? fontSize : STANDARD_FONT_SIZE));
		graphics.setColor(Color.BLACK);
		graphics.drawString(text, (float) getX(x), (float) getY(y));
	}

	/**
	 * Draws the barcode of the code with its top left corner at x, y and the code below the bars.
	 */
	protected void drawBarcode(String code, int x, int y) {
		barcodeDrawer.drawBarcode(graphics, code, (int) Math.round(getX(x)), (int) Math.round(getY(y)));
	}

	/**
	 * Draws the barcode of the code with its top left corner at x, y and the text below the bars.
	 * 
	 * @param text null for the bars alone
	 */
	protected void drawBarcode(String code, int x, int y, String text) {
		Graphics2D bars = (Graphics2D) graphics.create();
		bars.clip(new Rectangle2D.Double(getX(x), getY(y), label.getMaxX() - getX(x), BarcodeDrawer.BAR_HEIGHT));
		barcodeDrawer.drawBarcode(bars, code, (int) Math.round(getX(x)), (int) Math.round(getY(y)));
		bars.dispose();
		if (text != null) {
			graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
			graphics.setColor(Color.BLACK);
			graphics.drawString(text, (float) getX(x), (float) (getY(y) + BarcodeDrawer.BAR_HEIGHT + 1) + graphics.getFontMetrics().getAscent());
		}
	}

	/**
	 * Draws the image with its top left corner at x, y: at most one point per pixel, scaled down
	 * to fit the label.
	 * 
	 * @param width the width in mm; 0 for the image's own
	 */
	protected void drawImage(Image image, int x, int y, int width) {
		double imageWidth = image.getWidth(null);
		double imageHeight = image.getHeight(null);
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		double scale = width > 0 ? MustDrawer.getPxD(width) / imageWidth : 1.0;
		scale = Math.min(scale, Math.min((label.getMaxX() - getX(x)) / imageWidth, (label.getMaxY() - getY(y)) / imageHeight));
		graphics.drawImage(image, (int) Math.round(getX(x)), (int) Math.round(getY(y)), (int) (imageWidth * scale),
				(int) (imageHeight * scale), null);
	}

	/**
	 * Draws a line around the label.
	 */
	protected void drawFrame() {
		graphics.setColor(Color.BLACK);
		graphics.draw(new Rectangle2D.Double(label.getX() + 0.5, label.getY() + 0.5, label.getWidth() - 1, label.getHeight() - 1));
	}

}

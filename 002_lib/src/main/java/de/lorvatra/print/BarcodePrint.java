package de.lorvatra.print;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.Forms;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Prints a sheet of labels with consecutive barcode numbers, each with an optional logo (on the
 * left) and fixed text (above the barcode, which is centred in the rest of the label).
 */
public class BarcodePrint extends SheetPrinting {

	private static final double MARGIN = MustDrawer.getPxD(2.0);

	private final long startNbr;
	private final int minLength;
	private final int amount;
	private final String prefix;
	private final BarcodeDrawer barcodeDrawer = new BarcodeDrawer();
	private String fixtext;
	private int fixtextFontSize;
	private Image image;

	/**
	 * @param startNbr the number of the first label
	 * @param minLength the numbers are padded with leading zeros to this length
	 * @param amount the number of labels
	 * @param prefix printed left of the bars, not part of the barcode
	 * @param exhausted the number of labels already used on the sheet
	 */
	public BarcodePrint(int formId, long startNbr, int minLength, int amount, String prefix, int exhausted) {
		super(Forms.getForm(formId), exhausted);
		this.startNbr = startNbr;
		this.minLength = minLength;
		this.amount = amount;
		this.prefix = prefix == null ? "" : prefix;
	}

	public static KeyValuePairNum[] getSupportedForms() {
		return Forms.getSupportedForms();
	}

	/**
	 * @param barcodeType a key of BarcodeDrawer.getAvailableBarcodeTypes()
	 */
	public void setBarcodeType(int barcodeType) {
		barcodeDrawer.setBarcodeType(barcodeType);
	}

	public void setFixtext(String fixtext, int fontSize) {
		this.fixtext = fixtext;
		this.fixtextFontSize = fontSize;
	}

	/**
	 * Sets the logo from the image file's content in base64; data that is no image is logged and
	 * ignored.
	 */
	public void setEncodedImagaData(String base64Logo) {
		try {
			Image logo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Logo)));
			if (logo == null) {
				Logger.getInstance().error(getClass(), "the logo data is no image");
			} else {
				image = logo;
			}
		} catch (IllegalArgumentException | IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Sets the logo; an image that can't be loaded is not printed.
	 */
	public void setImage(Image image) {
		this.image = new MustDrawer().getCompletelyLoadedImage(image);
	}

	String getBarcodeText(int index) {
		StringBuilder text = new StringBuilder(Long.toString(startNbr + index));
		while (text.length() < minLength) {
			text.insert(0, '0');
		}
		return text.toString();
	}

	@Override
	protected int getItemCount() {
		return amount;
	}

	@Override
	protected void drawItem(Graphics2D g, int index, Rectangle2D label) {
		double x = label.getX() + MARGIN;
		double width = label.getWidth() - 2 * MARGIN;
		double y = label.getY() + MARGIN;
		double height = label.getHeight() - 2 * MARGIN;
		if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
			double scale = Math.min(height / image.getHeight(null), width / 3 / image.getWidth(null));
			int logoWidth = (int) (image.getWidth(null) * scale);
			g.drawImage(image, (int) x, (int) y, logoWidth, (int) (image.getHeight(null) * scale), null);
			x += logoWidth + MARGIN;
			width -= logoWidth + MARGIN;
		}
		g.setColor(Color.BLACK);
		if (fixtext != null && fixtext.length() > 0) {
			g.setFont(new Font("SansSerif", Font.PLAIN, fixtextFontSize > 0 ? fixtextFontSize : 10));
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(fixtext, (float) x, (float) (y + metrics.getAscent()));
			y += metrics.getHeight();
			height -= metrics.getHeight();
		}
		y += Math.max(0, (height - BarcodeDrawer.BAR_HEIGHT - 10) / 2);
		String code = getBarcodeText(index);
		if (prefix.length() > 0) {
			g.setFont(new Font("SansSerif", Font.BOLD, 10));
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(prefix, (float) x, (float) (y + (BarcodeDrawer.BAR_HEIGHT + metrics.getAscent()) / 2));
			x += metrics.stringWidth(prefix) + MARGIN;
			width -= metrics.stringWidth(prefix) + MARGIN;
		}
		int modules = barcodeDrawer.getModuleCount(code);
		double moduleWidth = modules == 0 ? BarcodeDrawer.MODULE_WIDTH : Math.min(BarcodeDrawer.MODULE_WIDTH, width / modules);
		barcodeDrawer.drawBarcode(g, code, x + (width - modules * moduleWidth) / 2, y, moduleWidth);
	}

}

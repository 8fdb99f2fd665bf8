package de.lorvatra.print;

import de.lorvatra.io.Logger;
import de.lorvatra.util.KeyValuePairNum;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the barcode of a text, with the text below the bars. The bars are 30 points high; a module
 * (the narrowest bar) is 1 point wide.
 */
public class BarcodeDrawer {

	public static final int CODE_39 = 0;
	public static final int CODE_128 = 1;
	public static final int INTERLEAVED_2_OF_5 = 2;
	public static final int EAN_13 = 3;
	public static final int CODABAR = 4;

	static final double MODULE_WIDTH = 1.0;
	public static final double BAR_HEIGHT = 30.0;

	private static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 8);

	private int barcodeType = CODE_39;

	public static KeyValuePairNum[] getAvailableBarcodeTypes() {
		return new KeyValuePairNum[] {
				new KeyValuePairNum(CODE_39, "Code 39"),
				new KeyValuePairNum(CODE_128, "Code 128"),
				new KeyValuePairNum(INTERLEAVED_2_OF_5, "2/5 interleaved"),
				new KeyValuePairNum(EAN_13, "EAN-13"),
				new KeyValuePairNum(CODABAR, "Codabar") };
	}

	/**
	 * @param barcodeType one of the keys of getAvailableBarcodeTypes(); an unknown one gives Code 39
	 */
	public void setBarcodeType(int barcodeType) {
		this.barcodeType = barcodeType;
	}

	/**
	 * Draws the barcode with its top left corner at x, y (in points). A code that the type can't
	 * encode (e.g. letters in EAN-13) is logged and only its text is drawn.
	 */
	public void drawBarcode(Graphics2D g, String code, int x, int y) {
		drawBarcode(g, code, x, y, MODULE_WIDTH);
	}

	void drawBarcode(Graphics2D g, String code, double x, double y, double moduleWidth) {
		boolean[] modules = encode(code);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.BLACK);
		double width = 0;
		if (modules != null) {
			width = modules.length * moduleWidth;
			for (int i = 0; i < modules.length; i++) {
				if (modules[i]) {
					int end = i;
					while (end < modules.length && modules[end]) {
						end++;
					}
					g2.fill(new Rectangle2D.Double(x + i * moduleWidth, y, (end - i) * moduleWidth, BAR_HEIGHT));
					i = end;
				}
			}
		}
		g2.setFont(TEXT_FONT);
		FontMetrics metrics = g2.getFontMetrics();
		g2.drawString(code, (float) (x + (width - metrics.stringWidth(code)) / 2), (float) (y + BAR_HEIGHT + 1 + metrics.getAscent()));
		g2.dispose();
	}

	/**
	 * The number of modules of the code's bars; 0 if the type can't encode it.
	 */
	int getModuleCount(String code) {
		boolean[] modules = encode(code);
		return modules == null ? 0 : modules.length;
	}

	private boolean[] encode(String code) {
		OneDimensionalCodeWriter writer;
		switch (barcodeType) {
		case CODE_128:
			writer = new Code128Writer();
			break;
		case INTERLEAVED_2_OF_5:
			writer = new ITFWriter();
			break;
		case EAN_13:
			writer = new EAN13Writer();
			break;
		case CODABAR:
			writer = new CodaBarWriter();
			break;
		default:
			writer = new Code39Writer();
		}
		try {
			return writer.encode(code);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().error(getClass(), "barcode type " + barcodeType + " can't encode \"" + code + "\": " + e.getMessage());
			return null;
		}
	}

}

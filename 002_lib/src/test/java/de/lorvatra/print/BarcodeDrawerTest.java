/*
 * Draws barcodes into white test images and checks them by decoding with ZXing and by measuring
 * the ink. page and graphics prepare an image at SCALE pixels per point, with white paper and a
 * black pen. decode reads back one expected format, and inkBounds finds the box around all
 * non-white pixels. LabelPrintTest uses these helpers too. The tests cover five barcode types
 * drawn at a position, a code the chosen type cannot encode, and a barcode sheet with a logo.
 */
package de.lorvatra.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class BarcodeDrawerTest {

	/**
	 * Three pixels per point, so positions and bar widths are measured at that resolution.
	 */
	static final int SCALE = 3;

	/** a white image of w x h points, drawn into at SCALE pixels per point */
	static BufferedImage page(double width, double height) {
		return new BufferedImage((int) (width * SCALE), (int) (height * SCALE), BufferedImage.TYPE_INT_RGB);
	}

	static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// The white fill comes first, so any non-white pixel counted later was drawn. The scaling
		// then lets callers draw in points.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.scale(SCALE, SCALE);
		g.setColor(Color.BLACK);
		return g;
	}

	static Result decode(BufferedImage image, BarcodeFormat format) throws NotFoundException {
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		// Allowing only one format stops the reader from matching a different symbology, and
		// TRY_HARDER makes the reader search harder.
		return new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(format), DecodeHintType.TRY_HARDER, true));
	}

	@Test
	void barsDecodeBackToTheTextAtThePosition() throws Exception {
		// Each case gives the drawer type, the matching ZXing format, the text to draw and the
		// text expected back. EAN-13 comes back with its check digit added. For Codabar, the start
		// letter A and stop letter B are not part of the decoded text.
		Object[][] cases = { { BarcodeDrawer.CODE_39, BarcodeFormat.CODE_39, "4711-AB", "4711-AB" },
				{ BarcodeDrawer.CODE_128, BarcodeFormat.CODE_128, "L000042x", "L000042x" },
				{ BarcodeDrawer.INTERLEAVED_2_OF_5, BarcodeFormat.ITF, "123456", "123456" },
				{ BarcodeDrawer.EAN_13, BarcodeFormat.EAN_13, "400638133393", "4006381333931" },
				{ BarcodeDrawer.CODABAR, BarcodeFormat.CODABAR, "A40156B", "40156" } };
		for (Object[] c : cases) {
			BarcodeDrawer drawer = new BarcodeDrawer();
			drawer.setBarcodeType((Integer) c[0]);
			BufferedImage image = page(250, 60);
			Graphics2D g = graphics(image);
			drawer.drawBarcode(g, (String) c[2], 20, 10);
			g.dispose();
			Result result = decode(image, (BarcodeFormat) c[1]);
			assertEquals(c[3], result.getText());
			// Only the band from the top of the image down to the bottom of the bars is searched,
			// so nothing drawn below the bars is measured.
			Rectangle ink = inkBounds(image, 0, 0, image.getWidth(), (int) ((10 + BarcodeDrawer.BAR_HEIGHT) * SCALE));
			// The bars must start at 20/10 points, which is pixels 60/30, within one pixel. Their
			// width must be the module count times the module width times SCALE, within two
			// pixels.
			assertEquals(20 * SCALE, ink.x, 1);
			assertEquals(10 * SCALE, ink.y, 1);
			assertEquals(drawer.getModuleCount((String) c[2]) * BarcodeDrawer.MODULE_WIDTH * SCALE, ink.width, 2);
		}
	}

	@Test
	void aCodeTheTypeCantEncodeGetsNoBars() {
		BarcodeDrawer drawer = new BarcodeDrawer();
		drawer.setBarcodeType(BarcodeDrawer.EAN_13);
		// EAN-13 encodes digits only, so AB12 gives zero modules and no ink at all.
		assertEquals(0, drawer.getModuleCount("AB12"));
		BufferedImage image = page(150, 60);
		Graphics2D g = graphics(image);
		drawer.drawBarcode(g, "AB12", 20, 10);
		assertEquals(null, inkBounds(image, 0, 0, image.getWidth(), (int) ((10 + BarcodeDrawer.BAR_HEIGHT) * SCALE)));
	}

	@Test
	void barcodeSheetPrintsPaddedNumbersWithTheLogoFromBase64() throws Exception {
		BufferedImage logo = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D lg = logo.createGraphics();
		lg.setColor(Color.RED);
		lg.fillRect(0, 0, 20, 20);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(logo, "png", png);
		// form 1: A4 3 x 8 labels of 70 x 37 mm from 0 / 0.5 mm
		BarcodePrint barcodePrint = new BarcodePrint(1, 42, 6, 3, "", 1);
		barcodePrint.setBarcodeType(BarcodeDrawer.CODE_128);
		barcodePrint.setEncodedImagaData(Base64.getEncoder().encodeToString(png.toByteArray()));
		PageFormat format = barcodePrint.getPageFormat(null);
		BufferedImage image = page(format.getWidth(), format.getHeight());
		Graphics2D g = graphics(image);
		// Only page 0 exists for these three numbers.
		assertEquals(Printable.PAGE_EXISTS, barcodePrint.print(g, format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, barcodePrint.print(g, format, 1));
		// The expected slots: the first label stays empty, the next three carry 42 to 44 padded to
		// six digits, and the fifth stays empty.
		String[] expected = { null, "000042", "000043", "000044", null };
		for (int slot = 0; slot < expected.length; slot++) {
			// Slot n lies in column n % 3 and row n / 3 of the 70 x 37 mm grid, moved 0.5 mm down.
			// For example, slot 4 is column 1, row 1, at 70 / 37.5 mm.
			int x = (int) (MustDrawer.getPxD(slot % 3 * 70.0) * SCALE);
			int y = (int) (MustDrawer.getPxD(0.5 + slot / 3 * 37.0) * SCALE);
			int w = (int) (MustDrawer.getPxD(70.0) * SCALE);
			int h = (int) (MustDrawer.getPxD(37.0) * SCALE);
			// Two pixels are cut off each side, so the edges of neighbouring labels are not
			// counted.
			BufferedImage label = image.getSubimage(x + 2, y + 2, w - 4, h - 4);
			if (expected[slot] == null) {
				assertEquals(null, inkBounds(label, 0, 0, label.getWidth(), label.getHeight()));
			} else {
				assertEquals(expected[slot], decode(label, BarcodeFormat.CODE_128).getText());
				// The pixel 3 mm from the left edge, at half height, must be the red of the logo.
				assertEquals(Color.RED.getRGB(), label.getRGB((int) (MustDrawer.getPxD(3.0) * SCALE), h / 2));
			}
		}
	}

	/** the box of the non-white pixels in the area; null if there are none */
	static Rectangle inkBounds(BufferedImage image, int x0, int y0, int width, int height) {
		Rectangle bounds = null;
		for (int y = y0; y < y0 + height; y++) {
			for (int x = x0; x < x0 + width; x++) {
				// The mask drops the alpha byte, so only pure white counts as blank.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					if (bounds == null) {
						bounds = new Rectangle(x, y, 1, 1);
					} else {
						// Rectangle.add enlarges the box to cover the new pixel.
						bounds.add(new Rectangle(x, y, 1, 1));
					}
				}
			}
		}
		return bounds;
	}

}

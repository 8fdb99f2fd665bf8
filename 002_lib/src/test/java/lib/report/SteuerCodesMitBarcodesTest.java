/*
 * Creates a damage code with barcode 55501 and prints the damage codes with the system codes
 * added. It then reads the barcodes off each rendered page. The damage code is expected on the
 * first page and the lend key on the last.
 */
package lib.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import de.lorvatra.print.CachedPrintingIncludingBarcodes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.DoSchadCodes;

import org.junit.jupiter.api.Test;

class SteuerCodesMitBarcodesTest {

	@Test
	void printsTheDamageCodesAndThenTheControlCodesOnAPageOfTheirOwn() throws Exception {
		JobsTestDatabase.ensure();
		DoSchadCodes code = new DoSchadCodes();
		code.newRowWithNextIdentifierAllocation();
		code.setText("SchdCdBz", "Eselsohren");
		// The damage code's barcode is the value later looked for on page one.
		code.setText("SchdCdBar", "55501");
		code.save();
		SteuerCodesMitBarcodes print = new SteuerCodesMitBarcodes();
		print.setFixtext("Schadcodes");
		// System codes turn on the control codes, of which the lend key is checked on the last
		// page.
		print.setSystemCodes(true);
		print.SetInColor(false);
		// what print(jobName) does before the printer job asks for the pages (the class is final)
		Method setMargins = SteuerCodesMitBarcodes.class.getDeclaredMethod("setMargins", PageFormat.class);
		// setMargins is not public, so reflection must make it accessible before invoking it.
		setMargins.setAccessible(true);
		setMargins.invoke(print, new PageFormat());
		// beforePrinting is declared in CachedPrintingIncludingBarcodes, so it is looked up on
		// that class rather than on the printed class. It runs after the margins are set.
		Method beforePrinting = CachedPrintingIncludingBarcodes.class.getDeclaredMethod("beforePrinting");
		beforePrinting.setAccessible(true);
		beforePrinting.invoke(print);

		List<List<String>> pages = pages(print);
		assertTrue(pages.get(0).contains("55501"), pages.toString());
		assertTrue(pages.get(pages.size() - 1).contains(Parameter.getInstance().getLendKey()), pages.toString());
	}

	/** the barcodes read off each page */
	private static List<List<String>> pages(Printable printing) throws Exception {
		PageFormat format = new PageFormat();
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int i = 0;; i++) {
			// Each page is drawn at twice the default page size on a white background, so the bars
			// stand out for decoding.
			BufferedImage image = new BufferedImage((int) format.getWidth() * 2, (int) format.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.scale(2, 2);
			// The first page index answered with NO_SUCH_PAGE ends the loop.
			if (printing.print(g, format, i) == Printable.NO_SUCH_PAGE) {
				return pages;
			}
			int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
			List<String> codes = new ArrayList<String>();
			// ZXing throws NotFoundException on a page with no barcode, so every printed page must
			// carry one.
			for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
					Map.of(DecodeHintType.TRY_HARDER, true))) {
				codes.add(result.getText());
			}
			pages.add(codes);
		}
	}
}

/*
 * Renders ID cards and media labels into images and checks their contents. Each print job is drawn
 * on a white BufferedImage at SCALE times the page units, and the barcodes are decoded with ZXing
 * as CODE_39. Areas are given in millimetres and converted via MustDrawer.getPxD. One test also
 * compares a name line pixel for pixel against a reference drawing.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.print.MustDrawer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;

class CardAndLabelPrintTest {

	/**
	 * Pixels per page unit; the enlargement gives the barcode reader enough pixels per bar.
	 */
	static final int SCALE = 3;

	@Test
	void idCardShowsTheReadersNameAndTheBarcodeOfTheCardNumber() throws Exception {
		JobsTestDatabase.ensure();
		Vector<Identifier> ids = new Vector<Identifier>();
		ids.add(reader("Muster", "Max", "L4711"));
		ids.add(reader("Beispiel", "Eva", "L4712"));
		IdCardPrint print = new IdCardPrint(ids, 0, Global.getInstance());
		// form 0: A4 2 x 5 cards of 85.6 x 54 mm from 19.4 / 13.5 mm
		PageFormat format = print.getPageFormat(null);
		BufferedImage page = page(format.getWidth(), format.getHeight());
		// Both cards fit on the first page of ten slots, so page 1 does not exist.
		assertEquals(Printable.PAGE_EXISTS, print.print(graphics(page), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, print.print(graphics(page), format, 1));
		// The second card sits one card width to the right, at 19.4 + 85.6 = 105.0 mm.
		assertEquals("L4711", decode(area(page, 19.4, 13.5, 85.6, 54)));
		assertEquals("L4712", decode(area(page, 19.4 + 85.6, 13.5, 85.6, 54)));

		// the name line (base line at 10 / 12 mm on the card, 10 pt) is the reader's name drawn alone
		BufferedImage name = page(format.getWidth(), format.getHeight());
		// A reference image that holds only the name, drawn with the same font at the card origin
		// plus 10 / 12 mm, so at 29.4 / 25.5 mm.
		Graphics2D g = graphics(name);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		g.drawString("Muster, Max", (float) (MustDrawer.getPxD(19.4) + MustDrawer.getPxD(10)),
				(float) (MustDrawer.getPxD(13.5) + MustDrawer.getPxD(12)));
		// The strip from 21.6 mm to 26.6 mm contains the 25.5 mm base line and the letters above
		// it. The comparison therefore fails if anything else is drawn into that strip or the name
		// moves.
		BufferedImage line = area(page, 19.4, 21.6, 85.6, 5);
		assertArrayEquals(pixels(area(name, 19.4, 21.6, 85.6, 5)), pixels(line));
	}

	@Test
	void cardPrinterPrintsOneCardPerCardSizedPage() throws Exception {
		JobsTestDatabase.ensure();
		Vector<Identifier> ids = new Vector<Identifier>();
		ids.add(reader("Karte", "Kurt", "K0815"));
		ids.add(reader("Karte", "Klara", "K0816"));
		IdCardPrintCardPrinter print = new IdCardPrintCardPrinter(ids, Global.getInstance());
		PageFormat format = print.getPageFormat(null);
		// The page format is the size of a single card.
		assertEquals(MustDrawer.getPxD(85.6), format.getWidth(), 0.01);
		assertEquals(MustDrawer.getPxD(54.0), format.getHeight(), 0.01);
		for (int i = 0; i < 2; i++) {
			BufferedImage card = page(format.getWidth(), format.getHeight());
			assertEquals(Printable.PAGE_EXISTS, print.print(graphics(card), format, i));
			// Page i holds card i, in the order the identifiers were added.
			assertEquals(i == 0 ? "K0815" : "K0816", decode(card));
		}
		// A 10 x 10 image is enough here, since only the return value is checked.
		assertEquals(Printable.NO_SUCH_PAGE, print.print(graphics(page(10, 10)), format, 2));
	}

	@Test
	void reprintGivesTheLabelsOfTheChosenMediaInBarcodeOrderFromTheFirstUnusedLabel() throws Exception {
		JobsTestDatabase.ensure();
		DoKata doKata = new DoKata();
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", "Etikettentest");
		doKata.save();
		Vector<Identifier> ids = new Vector<Identifier>();
		// The barcodes are saved in descending order and the middle one is left out of the
		// selection. A sorted printout therefore differs from the input order.
		for (String barcode : new String[] { "900044", "900043", "900042" }) {
			DoMedien doMedien = new DoMedien();
			doMedien.newRowWithNextIdentifierAllocation();
			doMedien.setInt(A.KATALOG_NI, doKata.getIdentifyValueInt());
			doMedien.setText("MedienEtik", barcode);
			doMedien.save();
			if (!barcode.equals("900043")) {
				ids.add(doMedien.getIdentifier());
			}
		}
		// form 1: A4 3 x 8 labels of 70 x 37 mm from 0 / 0.5 mm; one label used; 5 mm printer offset
		ExistingBarcodePrint print = new ExistingBarcodePrint(ids, 1, 1);
		// Shifts the print by 5 mm in both directions.
		print.setAdjustment(5, 5);
		PageFormat format = print.getPageFormat(null);
		BufferedImage page = page(format.getWidth(), format.getHeight());
		assertEquals(Printable.PAGE_EXISTS, print.print(graphics(page), format, 0));
		// The first slot is marked used, so the lower barcode 900042 takes slot two at 70 mm and
		// 900044 takes slot three at 140 mm.
		assertEquals("900042", decode(area(page, 70, 0.5, 70, 37)));
		assertEquals("900044", decode(area(page, 140, 0.5, 70, 37)));
		// The used first slot and the whole second row stay blank, so exactly two labels were
		// printed.
		assertEquals(0, ink(area(page, 0, 0.5, 70, 37)) + ink(area(page, 0, 37.5, 210, 37)));
	}

	/**
	 * Saves a reader with name and card id under a newly allocated number and returns its
	 * identifier.
	 */
	private static Identifier reader(String nachname, String vorname, String ausweisId) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", nachname);
		doLeser.setText("Vorname", vorname);
		doLeser.setText(A.AUSWEIS_ID, ausweisId);
		doLeser.save();
		return doLeser.getIdentifier();
	}

	/**
	 * Sizes are in page units and are multiplied by SCALE; the white fill matters because ink
	 * counts every non-white pixel.
	 */
	static BufferedImage page(double width, double height) {
		BufferedImage image = new BufferedImage((int) (width * SCALE), (int) (height * SCALE), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}

	/**
	 * The scaling lets print code draw in page units on the enlarged image.
	 */
	static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.scale(SCALE, SCALE);
		g.setColor(Color.BLACK);
		return g;
	}

	/** the part of the page from x, y (mm) */
	static BufferedImage area(BufferedImage page, double x, double y, double width, double height) {
		return page.getSubimage((int) (MustDrawer.getPxD(x) * SCALE), (int) (MustDrawer.getPxD(y) * SCALE),
				(int) (MustDrawer.getPxD(width) * SCALE), (int) (MustDrawer.getPxD(height) * SCALE));
	}

	/**
	 * Packed RGB values, row after row, for the whole image.
	 */
	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/**
	 * The mask drops the alpha byte, so only pure white counts as empty.
	 */
	static int ink(BufferedImage image) {
		int ink = 0;
		for (int pixel : pixels(image)) {
			ink += (pixel & 0xffffff) == 0xffffff ? 0 : 1;
		}
		return ink;
	}

	/**
	 * Only CODE_39 is tried, with TRY_HARDER; if no barcode is found NotFoundException is thrown
	 * and the test fails.
	 */
	static String decode(BufferedImage image) throws NotFoundException {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels(image))));
		return new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_39), DecodeHintType.TRY_HARDER, true))
				.getText();
	}

}

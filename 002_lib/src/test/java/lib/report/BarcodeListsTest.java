/*
 * Prints two barcode lists from the shared test database and reads the barcodes back from each
 * rendered page with ZXing. Each list is an anonymous subclass whose cache method calls setMargins
 * and then beforePrinting, the steps print(jobName) takes before pages are asked for. pages then
 * draws page after page until the list reports no such page.
 */
package lib.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class BarcodeListsTest {

	/**
	 * All tests share one database, so rows from one test remain visible in the other.
	 */
	@BeforeAll
	static void database() {
		JobsTestDatabase.ensure();
	}

	@Test
	void readerListGroupsByYearAndGenderEachOnItsOwnPage() throws Exception {
		DoAuslGru doAuslGru = new DoAuslGru();
		doAuslGru.newRowWithNextIdentifierAllocation();
		doAuslGru.setText("AuslGruBz", "Listentest");
		doAuslGru.save();
		int auslGruNi = doAuslGru.getIdentifyValueInt();
		// Three readers join the new group and one joins group 0. The expected pages show the
		// group-0 reader left out and each year and gender combination on its own page: 10 M, then
		// 10 W, then 11 W.
		reader(auslGruNi, "11", "W", "R603");
		reader(auslGruNi, "10", "W", "R502");
		reader(auslGruNi, "10", "M", "R501");
		reader(0, "10", "M", "R999");
		// The subclass reaches setMargins and beforePrinting, which the test could not call from
		// outside. Margins are set first so the cached pages use the default page format.
		var list = new LeserListeMitBarcode() {
			void cache() {
				setMargins(new PageFormat());
				beforePrinting();
			}
		};
		list.setFixtext("Schuljahr");
		list.setGroupVariant("J");
		list.setSortVariant("N");
		list.setGenderSeparation(true);
		list.setAuslGruNi(auslGruNi);
		list.cache();
		assertEquals(List.of(List.of("R501"), List.of("R502"), List.of("R603")), pages(list));
	}

	@Test
	void issnListHasEachIssnOnce() throws Exception {
		// The first ISSN is stored twice, so the list must remove the repeat.
		for (String issn : new String[] { "0317-8471", "0317-8471", "1234-5679" }) {
			DoKata doKata = new DoKata();
			doKata.newRowWithNextIdentifierAllocation();
			doKata.setText("Titel", "Zeitschrift " + issn);
			doKata.setText(A.ISSN, issn);
			doKata.save();
		}
		var list = new IssnListeMitBarcode() {
			void cache() {
				setMargins(new PageFormat());
				beforePrinting();
			}
		};
		list.cache();
		List<List<String>> pages = pages(list);
		assertEquals(1, pages.size());
		// The test checks presence and no repeats, not the exact list.
		assertTrue(pages.get(0).containsAll(List.of("0317-8471", "1234-5679")));
		assertEquals(pages.get(0).size(), pages.get(0).stream().distinct().count());
	}

	private static void reader(int auslGruNi, String jahrgang, String geschlecht, String ausweisId) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Leser " + ausweisId);
		doLeser.setInt(A.AUSLGRUNI, auslGruNi);
		doLeser.setText(A.JAHRGANG, jahrgang);
		doLeser.setText("Geschlecht", geschlecht);
		doLeser.setText(A.AUSWEIS_ID, ausweisId);
		doLeser.save();
	}

	/** the barcodes of each page, as cached (in the default page format) */
	private static List<List<String>> pages(CachedPrintingIncludingBarcodes printing) throws Exception {
		// The default PageFormat is US Letter, 612 by 792 points, so each image is 1224 by 1584
		// pixels.
		PageFormat format = new PageFormat();
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int i = 0;; i++) {
			BufferedImage image = new BufferedImage((int) format.getWidth() * 2, (int) format.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			// Drawing at double scale gives the bars enough pixels to be decoded.
			g.scale(2, 2);
			// Page indexes start at 0. The first index reported as NO_SUCH_PAGE ends the loop and
			// returns the pages seen so far.
			if (printing.print(g, format, i) == Printable.NO_SUCH_PAGE) {
				return pages;
			}
			int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
			List<String> codes = new ArrayList<String>();
			// The multiple reader finds several barcodes on one page. ZXing throws
			// NotFoundException when it finds none, so every page must show at least one readable
			// code.
			for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap,
					Map.of(DecodeHintType.TRY_HARDER, true))) {
				codes.add(result.getText());
			}
			pages.add(codes);
		}
	}

}

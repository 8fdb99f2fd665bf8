/*
 * Tests label printing on sheets and the single-label spine drawer by drawing into white images
 * with the helpers of BarcodeDrawerTest and measuring the ink. The sheet tests place labels from a
 * start position on form 2, move to further sheets when the start lies past one sheet, and
 * round-trip stored labels through toString and toVector. The last test feeds a label drawer from
 * a provider that stops after two labels. label turns millimetres into a pixel box, and countLines
 * counts bands of ink as text lines.
 */
package de.lorvatra.print;

import static de.lorvatra.print.BarcodeDrawerTest.SCALE;
import static de.lorvatra.print.BarcodeDrawerTest.graphics;
import static de.lorvatra.print.BarcodeDrawerTest.inkBounds;
import static de.lorvatra.print.BarcodeDrawerTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LabelPrintTest {

	@Test
	void labelsGoOntoTheSheetFromTheFirstUnusedLabel() {
		Vector<LabelPrint.Label> labels = new Vector<>();
		labels.add(new LabelPrint.Label("Ab 12", "Mue"));
		labels.add(new LabelPrint.Label("Xy"));
		// form 2: A4 5 x 13 labels of 38.1 x 21.2 mm, from 4.7 / 10.7 mm, 40.6 mm apart across
		LabelPrint labelPrint = new LabelPrint(2, labels, 6,
				new LabelPrint.Layout(LabelPrint.getPx(3), LabelPrint.getPx(2), LabelPrint.getPx(6), new int[] { 12, 10 },
						new boolean[] { true, false }, true, false));
		PageFormat format = labelPrint.getPageFormat(null);
		BufferedImage image = page(format.getWidth(), format.getHeight());
		Graphics2D g = graphics(image);
		assertEquals(Printable.PAGE_EXISTS, labelPrint.print(g, format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, labelPrint.print(g, format, 1));

		Rectangle sixth = label(4.7 + 40.6, 10.7 + 21.2);
		Rectangle seventh = label(4.7 + 2 * 40.6, 10.7 + 21.2);
		Rectangle ink6 = inkBounds(image, sixth.x, sixth.y, sixth.width, sixth.height);
		Rectangle ink7 = inkBounds(image, seventh.x, seventh.y, seventh.width, seventh.height);
		assertNotNull(ink6);
		assertNotNull(ink7);
		Rectangle all = inkBounds(image, 0, 0, image.getWidth(), image.getHeight());
		// The union of the two labels' ink must equal all ink on the page, so nothing else was
		// printed.
		assertEquals(ink6.union(ink7), all);
		// centred across, top margin 2 mm to the top of the first line (12 pt bold), 6 mm to the next
		assertEquals(sixth.getCenterX(), ink6.getCenterX(), 2 * SCALE);
		assertEquals(seventh.getCenterX(), ink7.getCenterX(), 2 * SCALE);
		// getPx turns millimetres into points, and times SCALE it gives the pixel row of the first
		// line's top. The glyph tops may lie up to one ascent below that row.
		int firstTop = sixth.y + LabelPrint.getPx(2) * SCALE;
		int ascent = g.getFontMetrics(new Font("SansSerif", Font.BOLD, 12)).getAscent();
		assertTrue(ink6.y >= firstTop && ink6.y <= firstTop + ascent * SCALE);
		// Two bands for Ab 12 and Mue, and one band for Xy, show that each string is printed as a
		// line of its own.
		assertEquals(2, countLines(image, ink6));
		assertEquals(1, countLines(image, ink7));
	}

	@Test
	void aFullSheetOfUsedLabelsStartsAfreshAndMoreLabelsGoOnTheNextSheet() {
		Vector<LabelPrint.Label> labels = new Vector<>();
		for (int i = 0; i < 3; i++) {
			labels.add(new LabelPrint.Label("L" + i));
		}
		// The start 128 lies beyond one sheet of 65 labels. The asserts below expect ink only in
		// the last row of page 0 and at the first label of page 1.
		LabelPrint labelPrint = new LabelPrint(2, labels, 65 + 63,
				new LabelPrint.Layout(0, 0, 10, new int[0], new boolean[0], false, false));
		PageFormat format = labelPrint.getPageFormat(null);
		BufferedImage image = page(format.getWidth(), format.getHeight());
		assertEquals(Printable.PAGE_EXISTS, labelPrint.print(graphics(image), format, 0));
		Rectangle ink = inkBounds(image, 0, 0, image.getWidth(), image.getHeight());
		assertTrue(ink.y > label(0, 10.7 + 12 * 21.2).y - 1, "the first sheet has labels in the last row only");
		BufferedImage second = page(format.getWidth(), format.getHeight());
		assertEquals(Printable.PAGE_EXISTS, labelPrint.print(graphics(second), format, 1));
		Rectangle first = label(4.7, 10.7);
		assertNotNull(inkBounds(second, first.x, first.y, first.width, first.height));
		// Page 2 does not exist, so the three labels fit on two pages.
		assertEquals(Printable.NO_SUCH_PAGE, labelPrint.print(graphics(second), format, 2));
	}

	@Test
	void storedLabelsComeBackWithTheirLines() {
		Vector<LabelPrint.Label> labels = new Vector<>();
		labels.add(new LabelPrint.Label("A 1"));
		labels.add(new LabelPrint.Label("B", ""));
		labels.add(new LabelPrint.Label("C", "x\ty", null));
		// Labels with an empty line, a tab inside a line, or a null line must come back unchanged
		// from toString and toVector, still three of them. An empty string gives no labels.
		String stored = LabelPrint.toString(labels);
		assertEquals(stored, LabelPrint.toString(LabelPrint.toVector(stored)));
		assertEquals(3, LabelPrint.toVector(stored).size());
		assertEquals(0, LabelPrint.toVector("").size());
	}

	@Test
	void spineLabelPrinterGetsOneLabelPerPageUntilTheProviderEnds() {
		LabelDrawerStd drawer = new LabelDrawerStd(24, 40, PageFormat.PORTRAIT);
		drawer.setHorizontalCentering(true);
		// The provider returns labels for indices 0 and 1 and null after that. drawPage reports
		// true for page 1 and false for page 2.
		drawer.set(index -> index < 2 ? drawer.new LabelData("Sig " + index, "Abc", "3") : null);
		PageFormat format = drawer.getPageFormat();
		BufferedImage image = page(format.getWidth(), format.getHeight());
		Graphics2D g = graphics(image);
		assertTrue(drawer.drawPage(g, format, 1));
		assertFalse(drawer.drawPage(g, format, 2));
		Rectangle ink = inkBounds(image, 0, 0, image.getWidth(), image.getHeight());
		// The three strings of LabelData give three bands of ink. Across and down they are centred
		// in the imageable area, within 2 and 3 points.
		assertEquals(3, countLines(image, ink));
		assertEquals(format.getImageableX() + format.getImageableWidth() / 2, ink.getCenterX() / SCALE, 2);
		assertEquals(format.getImageableY() + format.getImageableHeight() / 2, ink.getCenterY() / SCALE, 3);
	}

	/** the label's box in pixels, shrunk by a pixel on each side */
	private static Rectangle label(double xMm, double yMm) {
		return new Rectangle((int) (MustDrawer.getPxD(xMm) * SCALE) + 1, (int) (MustDrawer.getPxD(yMm) * SCALE) + 1,
				(int) (MustDrawer.getPxD(38.1) * SCALE) - 2, (int) (MustDrawer.getPxD(21.2) * SCALE) - 2);
	}

	/** the number of bands of rows with ink in the box */
	private static int countLines(BufferedImage image, Rectangle box) {
		int lines = 0;
		boolean inLine = false;
		// A row counts as ink when any pixel across the box is non-white. Each change from blank
		// rows to ink rows starts a new line.
		for (int y = box.y; y < box.y + box.height; y++) {
			boolean ink = inkBounds(image, box.x, y, box.width, 1) != null;
			if (ink && !inLine) {
				lines++;
			}
			inLine = ink;
		}
		return lines;
	}

}

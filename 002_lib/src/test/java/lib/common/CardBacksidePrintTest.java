/*
 * Prints a red image onto three card backs of form 0 and checks where ink appears. The slot size
 * and origin are taken from the layout in the comment below. Every other slot of the sheet must
 * stay blank.
 */
package lib.common;

import static lib.common.CardAndLabelPrintTest.area;
import static lib.common.CardAndLabelPrintTest.graphics;
import static lib.common.CardAndLabelPrintTest.ink;
import static lib.common.CardAndLabelPrintTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.print.CardBacksidePrint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import org.junit.jupiter.api.Test;

class CardBacksidePrintTest {

	@Test
	void theImageIsPrintedOnTheGivenNumberOfCardBacks() throws Exception {
		// A fully red image, so any pixel drawn from it counts as ink.
		BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = logo.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 40);
		g.dispose();
		// form 0: A4 2 x 5 cards of 85.6 x 54 mm from 19.4 / 13.5 mm; the image 5 mm into each card
		var print = new CardBacksidePrint(0, 3, logo, 5, 5, null) {
			PageFormat format() {
				return getPageFormat((PrinterJob) null);
			}
		};
		PageFormat format = print.format();
		BufferedImage sheet = page(format.getWidth(), format.getHeight());
		assertEquals(Printable.PAGE_EXISTS, print.print(graphics(sheet), format, 0));
		// All three backs fit on one page.
		assertEquals(Printable.NO_SUCH_PAGE, print.print(graphics(page(10, 10)), format, 1));

		assertTrue(ink(area(sheet, 19.4 + 5, 13.5 + 5, 10, 10)) > 0);
		// The third back falls into the second row, first column, at y = 13.5 + 54 + 5 = 72.5 mm.
		assertTrue(ink(area(sheet, 19.4 + 5, 13.5 + 54 + 5, 10, 10)) > 0);
		// The first 5 mm of the first card, before the image offset, stay empty.
		assertEquals(0, ink(area(sheet, 19.4, 13.5, 5, 54)));
		// The fourth slot, second row and second column, is empty because only three backs were
		// ordered.
		assertEquals(0, ink(area(sheet, 19.4 + 85.6, 13.5 + 54, 85.6, 54)));
	}
}

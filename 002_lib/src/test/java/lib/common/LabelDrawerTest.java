/*
 * Draws the same one-label page with LabelDrawer and with LabelDrawerStd and compares the leftmost
 * inked pixel column of each. The difference isolates the printer offset that LabelDrawer reads
 * from Parameter. The offset settings are saved, changed and restored in finally, because
 * Parameter is shared with the other tests.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.print.LabelDrawerStd;
import de.lorvatra.print.MustDrawer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import org.junit.jupiter.api.Test;

/** The spine label printer's drawer moves the label by the printer offset of the settings. */
class LabelDrawerTest {

	@Test
	void theLabelIsMovedByThePrinterOffset() {
		JobsTestDatabase.ensure();
		String x = Parameter.getInstance().getValue(Parameter.PRINTER_ADJUSTMENT_X);
		String y = Parameter.getInstance().getValue(Parameter.PRINTER_ADJUSTMENT_Y);
		Parameter.getInstance().set(Parameter.PRINTER_ADJUSTMENT_X, "5");
		Parameter.getInstance().set(Parameter.PRINTER_ADJUSTMENT_Y, "0");
		try {
			double moved = leftInk(new LabelDrawer(24, 40, PageFormat.PORTRAIT)) - leftInk(new LabelDrawerStd(24, 40, PageFormat.PORTRAIT));
			// The shift is expected to be what MustDrawer.getPxD gives for 5, within one pixel for
			// rounding.
			assertEquals(MustDrawer.getPxD(5), moved, 1);
		}
		finally {
			Parameter.getInstance().set(Parameter.PRINTER_ADJUSTMENT_X, x);
			Parameter.getInstance().set(Parameter.PRINTER_ADJUSTMENT_Y, y);
		}
	}

	/** the leftmost column with ink of the first label, Ma 12 */
	private static int leftInk(LabelDrawerStd drawer) {
		// Only index 0 gets data; any other index gets null.
		drawer.set(index -> index == 0 ? drawer.new LabelData("Ma", "12") : null);
		PageFormat format = drawer.getPageFormat();
		BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// A white background makes every pixel that is not white count as ink.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		drawer.drawPage(g, format, 0);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The mask drops the alpha byte, so only the colour is compared.
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					return x;
				}
			}
		}
		// -1 means the page has no ink at all.
		return -1;
	}
}

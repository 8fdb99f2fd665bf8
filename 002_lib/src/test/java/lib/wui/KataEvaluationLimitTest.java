/*
 * Checks the evaluation limit for catalogue titles. Titles are added until getCatalogCount reaches
 * Global.MAX_CATALOG. The main FrKataPrNp is then asked for a new input, which must bring up a
 * DlExceedance notice. Once the notice is disposed, the frame is no longer showing and the count
 * is unchanged.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;

import org.junit.jupiter.api.Test;

class KataEvaluationLimitTest {

	@Test
	void theEleventhTitleIsRefused() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// When the database already holds the maximum, this loop adds nothing. The count read next
		// is the value the refused input must leave as it is.
		while (Global.getInstance().getCatalogCount() < Global.MAX_CATALOG) {
			JobsTestDatabase.newTitle("Platzhalter");
		}
		int count = Global.getInstance().getCatalogCount();
		// The one-element array lets the lambda on the event thread hand the frame back to this
		// thread.
		FrKataPrNp[] frame = new FrKataPrNp[1];
		// invokeLater returns at once, so this thread can poll for the notice while the event
		// thread opens the input.
		SwingUtilities.invokeLater(() -> {
			frame[0] = FrKataPrNp.getOrCreateMainInstance((java.awt.Frame) null);
			frame[0].newInputIfVacant();
		});
		Window exceedance = null;
		// Polls every 100 ms, up to 100 times, which means about 10 seconds at most before the
		// assertion fails.
		for (int i = 0; i < 100 && exceedance == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof DlExceedance && window.isShowing()) {
					exceedance = window;
				}
			}
		}
		assertTrue(exceedance != null, "no notice of the exceeded evaluation");
		SwingUtilities.invokeAndWait(exceedance::dispose);
		SwingUtilities.invokeAndWait(() -> assertFalse(frame[0].isShowing()));
		assertEquals(count, Global.getInstance().getCatalogCount());
	}
}

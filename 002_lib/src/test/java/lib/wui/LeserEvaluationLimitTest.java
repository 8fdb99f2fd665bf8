/*
 * Checks the evaluation limit for readers, the same way as the title test. Readers are added until
 * getReaderCount reaches Global.MAX_READER. The main FrLeserPr is then asked for a new input,
 * which must open DlExceedance. After the notice is disposed, the frame is not showing and no
 * reader was added.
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

/** New reader (Readers menu) in the evaluation: the eleventh reader is refused. */
class LeserEvaluationLimitTest {

	@Test
	void theEleventhReaderIsRefused() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// Adds readers only while the count is below the limit. A database already at the limit
		// goes straight to the check.
		while (Global.getInstance().getReaderCount() < Global.MAX_READER) {
			JobsTestDatabase.newReader("", "");
		}
		int count = Global.getInstance().getReaderCount();
		FrLeserPr[] frame = new FrLeserPr[1];
		// invokeLater keeps this thread free to look for the notice while the event thread handles
		// the new input.
		SwingUtilities.invokeLater(() -> {
			frame[0] = FrLeserPr.getOrCreateMainInstance();
			frame[0].newInputIfVacant();
		});
		Window exceedance = null;
		// Scans all windows every 100 ms for a DlExceedance that is showing. It gives up after 100
		// rounds, about 10 seconds.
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
		// The frame is checked on the event thread, after the notice has been disposed there.
		SwingUtilities.invokeAndWait(() -> assertFalse(frame[0].isShowing()));
		assertEquals(count, Global.getInstance().getReaderCount());
	}
}

/*
 * Shows two frames, only one of which returns true from acceptsClosingDueToInactivity. It then
 * runs an InactivityWatcher built with 1 for 2.5 seconds and checks on the event thread that only
 * the accepting frame was hidden.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * After the seconds without input the windows that accept it are closed; the others stay.
 */
class InactivityWatcherTest {

	public static class Accepting extends MustFrame {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean acceptsClosingDueToInactivity() {
			return true;
		}
	}

	@Test
	void closesAcceptingWindowsAfterInactivity(@TempDir Path dir) throws Exception {
		GlobalInWuicStd.layoutStorageDir = dir.toString();
		MustFrame[] frames = new MustFrame[2];
		SwingUtilities.invokeAndWait(() -> {
			frames[0] = new Accepting();
			frames[1] = new MustFrame();
			frames[0].setVisible(true);
			frames[1].setVisible(true);
		});
		// With 1 second here, the 2500 ms sleep leaves a margin before the watcher is interrupted
		// and the frames are checked.
		InactivityWatcher watcher = new InactivityWatcher(1);
		watcher.start();
		Thread.sleep(2500);
		watcher.interrupt();
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(frames[0].isVisible());
			assertTrue(frames[1].isVisible());
			// The surviving frame is closed so that it does not outlive the test.
			frames[1].closeInstance();
		});
	}
}

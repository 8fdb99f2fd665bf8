/*
 * Runs the anonymized backup into a temporary directory. A Swing timer keeps clicking the closing
 * message. The test then waits for a backup zip it can open and checks that Leser.csv has the
 * placeholder name rather than the reader's real one.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.StandardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lib.common.JobsTestDatabase;
import lib.common.Parameter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrSbBackupAnonymizedTest {

	/**
	 * JUnit provides a fresh temporary directory for each test.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the first JButton whose text is the OK resource string, searching depth-first, or
	 * null if none is found.
	 */
	private static JButton okButton(Container container) {
		String ok = GlobalInWui.getInstance().getFrameworkResourceString("TEXT_OK_BUTTON");
		for (Component component : container.getComponents()) {
			JButton found = component instanceof JButton && ok.equals(((JButton) component).getText()) ? (JButton) component
					: component instanceof Container ? okButton((Container) component) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void theBackupHoldsNoNameOfAReader() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		JobsTestDatabase.newReader("AB-Geheimname", "");
		// The backup is written into the temporary directory.
		Parameter.getInstance().set(Parameter.BACKUP_DIRECTORY, dir.toString());

		SwingUtilities.invokeAndWait(() -> {
			okButton(new FrSbBackupAnonymized(null)).doClick();
		});
		// acknowledges the closing message
		Timer ok = new Timer(300, e -> {
			// The timer fires on the event thread every 300 ms and clicks the first button of each
			// StandardDialog that is showing.
			for (Window window : Window.getWindows()) {
				if (window instanceof StandardDialog && window.isShowing()) {
					JobsTestDatabase.find((StandardDialog) window, JButton.class).doClick();
				}
			}
		});
		ok.start();
		String leser = null;
		// Polls up to 100 times, 100 ms apart, until Leser.csv can be read.
		for (int i = 0; i < 100 && leser == null; i++) {
			Thread.sleep(100);
			// Only files with the backup prefix are considered. While none exists yet, zips[0]
			// throws, and the empty catch keeps waiting.
			File[] zips = dir.toFile().listFiles((d, name) -> name.startsWith("perpustakaan_anonymized_backup_"));
			try (ZipFile zip = new ZipFile(zips[0])) { // readable once the backup is complete
				leser = new String(zip.getInputStream(zip.getEntry("Leser.csv")).readAllBytes(), StandardCharsets.UTF_8);
			} catch (Exception notYet) {
			}
		}
		// The timer is stopped once the file has been read or the time is up.
		ok.stop();
		// The reader's real name must not appear, and a placeholder surname must.
		assertFalse(leser.contains("Leser AB-Geheimname"), leser);
		assertTrue(leser.contains("Nachname1"), leser);
	}
}

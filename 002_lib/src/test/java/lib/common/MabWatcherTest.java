/*
 * Puts one MAB2 record into a temporary folder and lets MabWatcher.importFiles process that folder
 * once on the test thread. It then finds the resulting catalog title by its 001 value, used as the
 * external catalog id, and checks its fields one by one. Finally it checks that the file has left
 * the folder for an "importiert" subfolder.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoKata;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The watcher imports a MAB2 file from the folder (the fields through MABUtil) and moves it away.
 */
class MabWatcherTest {

	@Test
	void importsMabFileOnceAndMovesIt(@TempDir Path dir) throws Exception {
		// The record shows the expected mapping: the ¬[Hrsg.]¬ marker is dropped from the editor,
		// "ca." is split from the year into ErschBem, 540a yields the bare ISBN, and the 902 and
		// 907 keywords are joined as "Rosen ; Gartenbau".
		String mab = "### 12345\n001 mab-4711\n100 Meier, Hans\n104b Schulz, Eva ¬[Hrsg.]¬\n108b Huber, Max\n"
				+ "331 Die rote Rose\n403 2. Aufl.\n410 Berlin\n412 Rosenverlag\n425 ca. 1998\n433 120 S.\n"
				+ "540aISBN 3-16-148410-X\n902   |Rosen\n907   |Gartenbau\n750 Ein Buch über Rosen.\n\n";
		File file = dir.resolve("ekz.mab").toFile();
		Files.write(file.toPath(), mab.getBytes(StandardCharsets.UTF_8));
		file.setLastModified(System.currentTimeMillis() - 60000);

		new MabWatcher(JobsTestDatabase.esr()).importFiles(dir.toFile());

		DoKata doKata = new DoKata();
		// loadByExtKatID returns true only if a title with that external id exists, which proves
		// the 001 field was used.
		assertTrue(doKata.loadByExtKatID("mab-4711"));
		assertEquals("Die rote Rose", doKata.getText("Titel"));
		assertEquals("Meier, Hans", doKata.getText("Autor"));
		assertEquals("Schulz, Eva", doKata.getText("Herausgeb"));
		assertEquals("Huber, Max", doKata.getText("NebenEintr"));
		assertEquals("3-16-148410-X", doKata.getText("ISBN"));
		assertEquals(1998, doKata.getInt("ErschJahr"));
		assertEquals("ca.", doKata.getText("ErschBem"));
		assertEquals("Rosenverlag", doKata.getText("Verlag"));
		assertEquals("Rosen ; Gartenbau", doKata.getText("Schlagwort"));
		assertEquals("Ein Buch über Rosen.", doKata.getText("Annotation"));
		assertFalse(file.exists());
		// The single entry in importiert is the moved file, so the import ran once and nothing
		// else was written there.
		assertEquals(1, new File(dir.toFile(), "importiert").list().length);
	}
}

/*
 * Backs up every data object to a zip file, then changes one title and adds another. It restores
 * the zip and checks that the database again holds exactly the rows of backup time.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.lorvatra.io.RestoreDBStd;

import java.io.File;
import java.nio.file.Files;

import lib.data.DoKata;

import org.junit.jupiter.api.Test;

class BackupRestoreTest {

	@Test
	void aRestoredBackupHoldsTheRowsOfItsTime() throws Exception {
		DesktopExtendedSessionResources esr = JobsTestDatabase.esr();
		int kept = JobsTestDatabase.newTitle("Vor der Sicherung");
		String zip = new File(Files.createTempDirectory("backup").toFile(), "backup.zip").getPath();
		BackupDB backup = new BackupDB(esr);
		// TableCreator supplies the list of all tables, so the backup covers each of them.
		backup.backup(TableCreator.getAllDataObjects(esr), zip);
		assertFalse(backup.hasConflict());

		DoKata doKata = new DoKata();
		doKata.load(kept);
		doKata.setText("Titel", "Geändert");
		doKata.save();
		int added = JobsTestDatabase.newTitle("Nach der Sicherung");

		RestoreDBStd restore = new RestoreDBStd(esr, zip);
		// The restore replaces the rows, so the changed title gets its old text back and the later
		// title is gone.
		restore.restore(TableCreator.getAllDataObjects(esr));
		assertFalse(restore.hasConflict());
		doKata.load(kept);
		assertEquals("Vor der Sicherung", doKata.getText("Titel"));
		assertFalse(doKata.load(added));
	}
}

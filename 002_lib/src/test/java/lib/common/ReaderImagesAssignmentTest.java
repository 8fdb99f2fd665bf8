/*
 * Creates two readers and writes four one-byte files into a temporary folder, then lets
 * ReaderImagesAssignment.assignFromDirectory match the files to readers. A file matches either by
 * the card number in its name or by the pattern Nachname_Vorname_yyyy-MM-dd. The full path of a
 * matching file is expected in that reader's Passbild field.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;

import lib.data.DoLeser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReaderImagesAssignmentTest {

	@Test
	void picturesGoToTheReaderOfTheirCardNumberOrNameAndBirthday(@TempDir Path dir) throws Exception {
		// a card number no other row has; the readers are written and read on the assignment's connection
		String card = "RI" + System.nanoTime() % 100000000;
		DoLeser doLeser = new DoLeser(JobsTestDatabase.esr());
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("AusweisId", card);
		doLeser.save();
		// The id is read right after save, before the next newRowWithNextIdentifierAllocation
		// replaces the row in the same object.
		int byCard = doLeser.getIdentifyValueInt();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Bildner");
		doLeser.setText("Vorname", "Berta");
		doLeser.setDate("Geboren", Date.valueOf("2011-03-04"));
		doLeser.save();
		int byName = doLeser.getIdentifyValueInt();
		// Expected outcome: the card file and the Bildner file are assigned (2), Niemand matches
		// no reader (1 not assignable), and the .txt file appears in neither count.
		for (String name : new String[] { card + ".jpg", "Bildner_Berta_2011-03-04.png", "Niemand_Nina_2011-03-04.jpg", "RI-2.txt" }) {
			Files.write(dir.resolve(name), new byte[] { 1 });
		}

		ReaderImagesAssignment.Result result = new ReaderImagesAssignment(JobsTestDatabase.esr()).assignFromDirectory(dir.toString(), null);

		assertEquals(2, result.importCount);
		assertEquals(1, result.notAssignable);
		doLeser.load(byCard);
		assertEquals(dir.resolve(card + ".jpg").toString(), doLeser.getText("Passbild"));
		doLeser.load(byName);
		assertEquals(dir.resolve("Bildner_Berta_2011-03-04.png").toString(), doLeser.getText("Passbild"));
	}
}

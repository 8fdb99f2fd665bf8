/*
 * Imports loans from a semicolon-separated text file and checks which lines become loan rows. Each
 * line holds the medium barcode, the reader's card id, the loan date and an optional return date.
 * Unknown media and a second loan of an already lent medium must not add rows. A missing return
 * date must not come out before the loan date.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoAusl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AusleiheImportTest {

	@Test
	void importsLoansOfKnownMediaAndReaders(@TempDir Path dir) throws Exception {
		int katalogNi = JobsTestDatabase.newTitle("Atlas");
		int lent = JobsTestDatabase.newMedium(katalogNi, "A-100");
		int withoutReturn = JobsTestDatabase.newMedium(katalogNi, "A-101");
		int leserNi = JobsTestDatabase.newReader("A-900", "");
		Path file = dir.resolve("Ausleihe.csv");
		Files.write(file, ("A-100;A-900;2021-06-16;2021-07-12\nA-101;A-900;16.06.2021\nA-999;A-900;2021-06-16;2021-07-12\n"
				+ "A-100;A-900;2021-06-17;2021-07-13\n").getBytes(StandardCharsets.UTF_8));

		AusleiheImport ausleiheImport = new AusleiheImport(JobsTestDatabase.esr());
		ausleiheImport.importFromTextFile(file.toString(), StandardCharsets.UTF_8);

		DoAusl doAusl = new DoAusl();
		assertTrue(doAusl.load(lent));
		assertEquals(leserNi, doAusl.getInt("LeserNi"));
		// The dates of the first line stay, so the repeated loan of A-100 did not replace them.
		assertEquals("2021-06-16", doAusl.getDate("AuslDatum").toString());
		assertEquals("2021-07-12", doAusl.getDate("Rueckgabe").toString());
		assertTrue(doAusl.load(withoutReturn));
		assertFalse(doAusl.getDate("Rueckgabe").before(doAusl.getDate("AuslDatum")));
		// Two loans for the reader means the A-999 line and the repeated A-100 line added nothing.
		assertEquals(2, doAusl.count("LeserNi", leserNi));
	}
}

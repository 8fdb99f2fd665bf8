/*
 * Feeds MobileScannerImport a CSV of scans, each line holding a label, a date and a time, written
 * in ISO-8859-1. The test expects copy labels scanned before any reader card to be returned, and
 * labels after a card to be lent to that reader. checkFile must accept the file by returning null
 * before importFromTextFile runs.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoAusl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobileScannerImportTest {

	@Test
	void returnsBeforeTheFirstCardAndLendsAfterIt(@TempDir Path dir) throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Scannerbuch");
		int returned = JobsTestDatabase.newMedium(katalogNi, "S-1");
		int lent = JobsTestDatabase.newMedium(katalogNi, "S-2");
		int leserNi = JobsTestDatabase.newReader("S-900", "");
		DoAusl doAusl = new DoAusl();
		// S-1 is lent first, so its scan ahead of the card has a loan to return.
		doAusl.book(returned, leserNi);
		Path file = dir.resolve("Leihverkehr.csv");
		// Trace: S-1 is returned, S-900 selects the reader, S-2 is lent to that reader, and S-77
		// matches no copy. This gives importCount 2 and one failure that carries reader S-900 and
		// label S-77.
		Files.write(file, "S-1,01.03.2024,10:00\nS-900,01.03.2024,10:01\nS-2,01.03.2024,10:01\nS-77,01.03.2024,10:02\n"
				.getBytes(StandardCharsets.ISO_8859_1));

		MobileScannerImport scannerImport = new MobileScannerImport(JobsTestDatabase.esr());
		assertNull(scannerImport.checkFile(file.toString()));
		MobileScannerImport.Result result = scannerImport.importFromTextFile(file.toString());

		// false means no loan row remains for the returned copy.
		assertFalse(doAusl.load(returned));
		assertTrue(doAusl.load(lent));
		assertEquals(leserNi, doAusl.getInt("LeserNi"));
		assertEquals(2, result.importCount);
		assertEquals(1, result.failures.size());
		assertEquals("S-900", result.failures.get(0).ausweisId);
		assertEquals("S-77", result.failures.get(0).medienEtik);
	}
}

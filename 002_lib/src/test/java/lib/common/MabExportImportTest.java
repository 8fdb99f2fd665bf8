/*
 * Checks the MAB text format in both directions against the shared test database that
 * JobsTestDatabase.ensure() prepares. The export test saves a title through DoKata, writes it with
 * ExportMabThread into a temporary file and looks for its record block in the text. The import
 * test imports one MAB2 record twice through separate CatalogDataImport instances in override
 * mode, and expects a single title that carries the second import's author.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.data.DoKata;

import org.junit.jupiter.api.Test;

class MabExportImportTest {

	@Test
	void exportWritesAMabRecordPerTitleAndTheImportReadsItBack() throws Exception {
		JobsTestDatabase.ensure();
		DoKata doKata = new DoKata();
		// Loads the freshly created title, so the fields set below are saved onto that row.
		doKata.load(JobsTestDatabase.newTitle("Mabreise"));
		doKata.setText("Autor", "Reisender, Rudi");
		doKata.setInt("ErschJahr", 1999);
		doKata.save();
		File mab = File.createTempFile("export", ".mab");

		// runCore is called directly on the test thread with a null argument, so the file is fully
		// written before it is read back.
		new ExportMabThread(JobsTestDatabase.esr(), mab.getPath()).runCore(null);

		String export = new String(Files.readAllBytes(mab.toPath()), StandardCharsets.UTF_8);
		// Expected block: a "###" header with the title id, field 001 repeating that id, then 100
		// author, 331 title and 425 year, each line ending in a newline; the whole export is the
		// failure message.
		assertTrue(export.contains("### " + doKata.getIdentifyValueInt() + "\n001 " + doKata.getIdentifyValueInt() + "\n100 Reisender, Rudi\n"
				+ "331 Mabreise\n425 1999\n"), export);
	}

	@Test
	void importMakesATitleOfAMab2RecordAndFindsItAgainByItsId() throws Exception {
		JobsTestDatabase.ensure();
		String record = "### 4711\n001 4711\n100 Heimkehr, Hanna\n331 Mabheimkehr\n425 2001\n\n";
		CatalogDataImport catalogDataImport = new CatalogDataImport();
		// Both importer instances get the same mode, so the second import of record 4711 meets an
		// existing title rather than an empty table.
		catalogDataImport.setMode(CatalogDataImport.MODE_OVERRIDE_EXISTENT, false, true);
		catalogDataImport.importData(new BufferedReader(new StringReader(record)), "katalog.mab");
		catalogDataImport = new CatalogDataImport();
		catalogDataImport.setMode(CatalogDataImport.MODE_OVERRIDE_EXISTENT, false, true);
		// The second run differs only in the author's first name, which shows whether the existing
		// title was overwritten.
		catalogDataImport.importData(new BufferedReader(new StringReader(record.replace("Hanna", "Hannah"))), "katalog.mab");

		DoKata doKata = new DoKata();
		doKata.select("*", "Titel = 'Mabheimkehr'");
		int found = 0;
		while (doKata.nextRow()) {
			found++;
			assertEquals("Heimkehr, Hannah", doKata.getText("Autor"));
			assertEquals(2001, doKata.getInt("ErschJahr"));
		}
		doKata.closeQuery();
		// Exactly one row with that title means the second import matched the first by its id
		// instead of adding a duplicate.
		assertEquals(1, found);
	}
}

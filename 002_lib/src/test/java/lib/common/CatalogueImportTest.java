/*
 * Imports catalogue data and checks the stored titles and copies. A BibTeX file of two entries
 * must yield two titles with one copy each. A CSV import must add no more titles than the
 * catalogue limit Global.MAX_CATALOG leaves room for.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import lib.data.DoKata;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;

class CatalogueImportTest {

	@Test
	void bibtexEntriesBecomeTitlesWithACopyEach() throws Exception {
		JobsTestDatabase.ensure();
		File bib = File.createTempFile("import", ".bib");
		// The book entry has a codenummer; the article has none and adds journal and volume
		// fields.
		Files.write(bib.toPath(), ("@book{bt-1,\n  author = {Kant, Immanuel},\n  title = {Kritik der reinen Vernunft},\n"
				+ "  year = {1781},\n  edition = {2},\n  price = {EUR 12,50},\n  codenummer = {BT-CODE-1}\n}\n"
				+ "@article{bt-2,\n  title = {Aufklaerung},\n  journal = {Berlinische Monatsschrift},\n  year = {1784},\n  volume = {4}\n}\n")
				.getBytes("UTF-8"));

		// importData returns the number of imported entries.
		assertEquals(2, new BibtexImport(null).importData(bib));

		DoMedien doMedien = new DoMedien();
		doMedien.loadByBarcode("BT-CODE-1");
		// The price text "EUR 12,50" is stored as 12.5, and the entry key becomes the ZugangsNr.
		assertEquals(12.5, doMedien.getDouble("Preis"), 0.001);
		assertEquals("bt-1", doMedien.getText("ZugangsNr"));
		DoKata doKata = new DoKata();
		doKata.load(doMedien.getInt("KatalogNi"));
		assertEquals("Kritik der reinen Vernunft", doKata.getText("Titel"));
		assertEquals(1781, doKata.getInt("ErschJahr"));
		// Without a codenummer the entry key bt-2 serves as the barcode.
		doMedien.loadByBarcode("bt-2");
		doKata.load(doMedien.getInt("KatalogNi"));
		assertEquals("Berlinische Monatsschrift", doKata.getText("ZeitsTitel"));
		// The BibTeX year of an article goes into Bandangabe as text, and its volume into
		// Jahrgang.
		assertEquals("1784", doKata.getText("Bandangabe"));
		assertEquals(4, doKata.getInt("Jahrgang"));
	}

	@Test
	void csvMediaImportFillsOnlyTheRoomTheEvaluationLeaves() {
		JobsTestDatabase.ensure();
		int before = Global.getInstance().getCatalogCount();
		CsvMediaImport csvMediaImport = new CsvMediaImport(JobsTestDatabase.esr());
		csvMediaImport.importFrom(new BufferedReader(new StringReader(
				"CSV-M1;978-3-00-000001-1;Autorin;Erster Titel;;;Ort;Verlag;2001\n"
				+ "CSV-M2;978-3-00-000002-8;Autorin;Zweiter Titel;;;Ort;Verlag;2002\n")));

		// Room left under the limit, never below zero; with room for one title only CSV-M1 is
		// added.
		int room = Math.max(0, Global.MAX_CATALOG - before);
		assertEquals(Math.min(2, room), Global.getInstance().getCatalogCount() - before);
		// The title fields are only checked if at least one line could be imported.
		if (room > 0) {
			DoMedien doMedien = new DoMedien();
			doMedien.loadByBarcode("CSV-M1");
			DoKata doKata = new DoKata();
			doKata.load(doMedien.getInt("KatalogNi"));
			assertEquals("Erster Titel", doKata.getText("Titel"));
			assertEquals(2001, doKata.getInt("ErschJahr"));
			assertEquals(true, doKata.getBoolean("VerfWerk"));
		}
	}
}

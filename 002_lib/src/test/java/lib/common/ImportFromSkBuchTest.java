/*
 * Writes the two semicolon-separated UTF-8 exports into a temporary folder, hands their paths to
 * ImportFromSkBuch and runs it through perform. It then loads readers, loan group, copies and loan
 * back to check them. Both file paths must be set before perform is called.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SK-Buch export: pupils with their class as loan group, then the books with copies; a copy
 * marked lent is booked to the pupil of the highest numbered pupil column.
 */
class ImportFromSkBuchTest {

	@Test
	void importsPupilsBooksAndCurrentLoans(@TempDir Path dir) throws Exception {
		Path pupils = dir.resolve("SCHUELER.csv");
		// The second pupil's class has a space on each side, yet the check below expects that
		// pupil in the same group as the first.
		Files.write(pupils, ("BARCODE;ZUNAME_S;VORNAME_S;KLASSE\nSKB0001;Kurz;Karl;SKB 7b\nSKB0002;Lang;Lena; SKB 7b \n")
				.getBytes(StandardCharsets.UTF_8));
		Path books = dir.resolve("BUECHER.csv");
		// Both book rows share title, publisher and price, so they are expected to become two
		// copies of one title; the price uses a decimal comma. Only the first row is marked WAHR,
		// and its higher pupil column, SCHUELER2 with Lang, gets the loan, dated by RAUS2.
		Files.write(books, ("BBARCODE;ISBN;TITEL;VERLAG;PREIS_EURO;ENTLIEHEN;SCHUELER1;RAUS1;SCHUELER2;RAUS2\n"
				+ "SKBM01;;Mathe 7;Klett;19,90;WAHR;SKB0001 Kurz;01.09.2025;SKB0002 Lang;02.09.2025\n"
				+ "SKBM02;;Mathe 7;Klett;19,90;FALSCH;;;;\n").getBytes(StandardCharsets.UTF_8));
		ImportFromSkBuch skBuch = new ImportFromSkBuch(JobsTestDatabase.esr());
		skBuch.setSchuelerCsvFile(pupils.toString());
		skBuch.setBuecherCsvFile(books.toString());

		// perform gets a check that always answers true and a message sink that drops every
		// message.
		skBuch.perform(Global.getInstance(), () -> true, message -> { });

		// The two rows of one title give a count of one.
		assertEquals(1, skBuch.getBuecherCount());
		DoLeser kurz = new DoLeser();
		DoLeser lang = new DoLeser();
		assertTrue(kurz.loadByBarcode("SKB0001") && lang.loadByBarcode("SKB0002"));
		DoAuslGru doAuslGru = new DoAuslGru();
		assertTrue(doAuslGru.loadByAuslGruBz("SKB 7b"));
		assertEquals(doAuslGru.getIdentifyValueInt(), lang.getInt("AuslGruNi"));
		DoMedien lent = new DoMedien();
		DoMedien free = new DoMedien();
		assertTrue(lent.loadByBarcode("SKBM01") && free.loadByBarcode("SKBM02"));
		assertEquals(lent.getInt("KatalogNi"), free.getInt("KatalogNi"));
		DoAusl doAusl = new DoAusl();
		assertTrue(doAusl.load(lent.getIdentifyValueInt()));
		assertEquals(lang.getIdentifyValueInt(), doAusl.getInt("LeserNi"));
		assertEquals("2025-09-02", doAusl.getDate("AuslDatum").toString());
		// The copy marked FALSCH must have no loan row.
		assertFalse(doAusl.load(free.getIdentifyValueInt()));
	}
}

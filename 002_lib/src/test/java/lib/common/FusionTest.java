/*
 * Merges a zipped set of another library's CSV tables into the test database. The imported group,
 * reader, medium and loan must be renumbered and still point at each other. A title with an ISBN
 * already present must be reused instead of added.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FusionTest {

	@TempDir
	Path dir;

	@Test
	void theOtherLibrarysRowsGetNewNumbersAndATitleOfTheSameIsbnIsShared() throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Fusionstitel");
		// The local title gets the ISBN that the other library's title 7 also carries.
		ListsTest.set(new DoKata(), katalogNi, "ISBN", "978-3-00-099999-9");
		String zip = dir.resolve("andere.zip").toString();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// In the other library group 3, reader 5, title 7, medium 9 and the loan of medium 9
			// to reader 5 refer to each other by these numbers.
			String[][] tables = { { "AuslGrupp", "AuslGruNi;AuslGruBz\n3;Fusionsklasse\n" }, { "LeserGrupp", "LeserGruNi;LeserGruBz\n" },
					{ "Leser", "LeserNi;Nachname;AusweisId;AuslGruNi\n5;Fusioniert;FU-1;3\n" },
					{ "Katalog", "KatalogNi;Titel;ISBN\n7;Anderer Titel;978-3-00-099999-9\n" },
					{ "Medien", "MedienNi;KatalogNi;MedienEtik\n9;7;FU-M1\n" }, { "Ausleihe", "MedienNi;LeserNi\n9;5\n" } };
			for (String[] table : tables) {
				out.putNextEntry(new ZipEntry(table[0] + ".csv"));
				out.write(table[1].getBytes(StandardCharsets.UTF_8));
			}
		}

		// The supplier answers true to every question; status texts are dropped.
		new Fusion(zip, JobsTestDatabase.esr()).perform(null, () -> true, text -> {
		});

		DoMedien doMedien = new DoMedien();
		assertTrue(doMedien.loadByBarcode("FU-M1"));
		// The merged medium points to the local title, not to a copy of title 7.
		assertEquals(katalogNi, doMedien.getInt("KatalogNi"));
		DoLeser doLeser = new DoLeser();
		assertTrue(doLeser.loadByBarcode("FU-1"));
		DoAuslGru doAuslGru = new DoAuslGru();
		assertTrue(doAuslGru.loadByAuslGruBz("Fusionsklasse"));
		// The reader refers to the group's new number, not to 3.
		assertEquals(doAuslGru.getInt("AuslGruNi"), doLeser.getInt("AuslGruNi"));
		DoAusl doAusl = new DoAusl();
		assertTrue(doAusl.load(doMedien.getInt("MedienNi")));
		// The loan is found under the medium's new number and names the reader's new number.
		assertEquals(doLeser.getInt("LeserNi"), doAusl.getInt("LeserNi"));
	}
}

/*
 * Builds a Jackcess database file in the V2000 format with a Titel table and an Exemplar table
 * joined by TitelNr. ImportFromExlibris then runs on it, and the test checks that the copy EX-1
 * was stored and points through KatalogNi to a title row with the imported title.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.nio.file.Path;

import lib.data.DoKata;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFromExlibrisTest {

	@Test
	void importsFromAccessFile(@TempDir Path dir) throws Exception {
		JobsTestDatabase.ensure();
		File mdb = dir.resolve("db1.mdb").toFile();
		// The try-with-resources closes the database, so the file is complete on disk before the
		// import opens it.
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, mdb)) {
			Table titel = new TableBuilder("Titel").addColumn(new ColumnBuilder("TitelNr", DataType.TEXT))
					.addColumn(new ColumnBuilder("Titel", DataType.TEXT)).addColumn(new ColumnBuilder("ISBN", DataType.TEXT)).toTable(db);
			titel.addRow("X1", "Exlibris Titel", "978-3-00-000000-0");
			Table exemplar = new TableBuilder("Exemplar").addColumn(new ColumnBuilder("TitelNr", DataType.TEXT))
					.addColumn(new ColumnBuilder("Barcode", DataType.TEXT)).toTable(db);
			// The copy row reuses X1, the only link between the two tables.
			exemplar.addRow("X1", "EX-1");
		}

		ImportFromExlibris exlibris = new ImportFromExlibris(null);
		exlibris.importData(mdb);

		// With one row in each table, the amount is expected to be one.
		assertEquals(1, exlibris.getImportAmount());
		DoMedien doMedien = new DoMedien();
		assertTrue(doMedien.loadByBarcode("EX-1"));
		DoKata doKata = new DoKata();
		doKata.load(doMedien.getInt("KatalogNi"));
		assertEquals("Exlibris Titel", doKata.getText("Titel"));
	}
}

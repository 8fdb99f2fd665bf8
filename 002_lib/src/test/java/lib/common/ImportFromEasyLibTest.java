/*
 * Checks the dBase import from start to finish. Four one-row files are written into a temporary
 * folder and tied together by the title key T1, the copy barcode EL-1 and the card id EL-900.
 * ImportFromEasyLib reads the folder, and the DoMedien, DoKata, DoLeser and DoAusl rows are loaded
 * back to show they arrived linked. The write helper picks each field's dBase type from the Java
 * type of its value. JobsTestDatabase.ensure must run first so the import has the shared in-memory
 * database to write into.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.GregorianCalendar;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFromEasyLibTest {

	@Test
	void importsTitlesCopiesReadersAndLoansFromDbaseFiles(@TempDir Path dir) throws Exception {
		JobsTestDatabase.ensure();
		write(dir, "TITEL.DBF", new String[] { "TITELNR", "TITEL", "AUTOR", "JAHR" },
				new Object[] { "T1", "Easy Titel", "Autorin, Anna", new BigDecimal(2005) });
		// The copies file name is lower case while the others are upper case, so the import is
		// expected to find its files whatever their case.
		write(dir, "exemplar.dbf", new String[] { "TITELNR", "BARCODE", "PREIS" }, new Object[] { "T1", "EL-1", new BigDecimal("12.5") });
		write(dir, "LESER.DBF", new String[] { "AUSWEIS", "NACHNAME", "VORNAME", "KLASSE" }, new Object[] { "EL-900", "Leserin", "Lea", "5a" });
		write(dir, "AUSLEIHE.DBF", new String[] { "AUSWEIS", "BARCODE", "DATUM" },
				new Object[] { "EL-900", "EL-1", new GregorianCalendar(2024, 2, 1).getTime() });

		ImportFromEasyLib easyLib = new ImportFromEasyLib(null);
		easyLib.importData(dir.toFile());

		assertEquals(1, easyLib.getImportAmount());
		DoMedien doMedien = new DoMedien();
		assertTrue(doMedien.loadByBarcode("EL-1"));
		// PREIS was written as a numeric field with two decimals, so 12.5 is stored as 12.50 and
		// must come back as 12.5 in the Preis column.
		assertEquals(12.5, doMedien.getDouble("Preis"), 0.001);
		DoKata doKata = new DoKata();
		doKata.load(doMedien.getInt("KatalogNi"));
		assertEquals("Easy Titel", doKata.getText("Titel"));
		assertEquals(2005, doKata.getInt("ErschJahr"));
		DoLeser doLeser = new DoLeser();
		assertTrue(doLeser.loadByBarcode("EL-900"));
		DoAusl doAusl = new DoAusl();
		// The loan row is loaded by the copy's identifier, so finding it also shows the loan was
		// booked to EL-1.
		assertTrue(doAusl.load(doMedien.getIdentifyValueInt()));
		assertEquals(doLeser.getIdentifyValueInt(), doAusl.getInt("LeserNi"));
		// GregorianCalendar counts months from zero, so the month index 2 written above is March,
		// the 03 expected here.
		assertEquals("2024-03-01", doAusl.getDate("AuslDatum").toString());
	}

	/** a dBase file with one row; a text, number or date field per value */
	static void write(Path dir, String name, String[] columns, Object[] row) {
		DBFField[] fields = new DBFField[columns.length];
		for (int i = 0; i < columns.length; i++) {
			fields[i] = new DBFField();
			fields[i].setName(columns[i]);
			// Numeric fields get ten characters with two decimals, which is room for both the year
			// 2005 and the price 12.5.
			if (row[i] instanceof BigDecimal) {
				fields[i].setType(DBFDataType.NUMERIC);
				fields[i].setLength(10);
				fields[i].setDecimalCount(2);
			} else if (row[i] instanceof java.util.Date) {
				fields[i].setType(DBFDataType.DATE);
			} else {
				fields[i].setType(DBFDataType.CHARACTER);
				fields[i].setLength(40);
			}
		}
		DBFWriter writer = new DBFWriter(new File(dir.toFile(), name));
		writer.setFields(fields);
		writer.addRecord(row);
		// close completes the file before the import reads it.
		writer.close();
	}
}

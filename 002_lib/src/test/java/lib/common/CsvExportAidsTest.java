/*
 * Exports a medium linked to a location and checks that the CSV header and value lines line up.
 * The location column must hold the location's name rather than its number.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import lib.data.DoMedien;
import lib.data.DoStandort;

import org.junit.jupiter.api.Test;

/**
 * The media export writes a location key as the location's name (the catalogue one works alike).
 */
class CsvExportAidsTest {

	@Test
	void writesKeysOfOtherTablesAsTheirTexts() {
		DesktopExtendedSessionResources esr = JobsTestDatabase.esr();
		DoStandort doStandort = new DoStandort(esr);
		doStandort.newRowWithNextIdentifierAllocation();
		doStandort.setText("StOrtBz", "Lesesaal");
		doStandort.save();
		DoMedien doMedien = new DoMedien(esr);
		doMedien.load(JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Export"), "E-1"));
		// Links the medium to the new location by its number.
		doMedien.setInt("StOrtNi", doStandort.getIdentifyValueInt());
		doMedien.save();
		// Reloads the medium so the export sees the stored row.
		doMedien.load();

		MedienCsvExportAid aid = new MedienCsvExportAid(esr, doMedien);
		StringBuffer headers = new StringBuffer();
		aid.addHeaders(headers);
		StringBuffer values = new StringBuffer();
		aid.addValues(values);

		// The limit -1 keeps trailing empty cells, so headers and values can be counted alike.
		List<String> columns = Arrays.asList(headers.toString().split(";", -1));
		List<String> cells = Arrays.asList(values.toString().split(";", -1));
		assertEquals(columns.size(), cells.size());
		assertEquals("Lesesaal", cells.get(columns.indexOf("StOrtNi")));
		assertEquals("E-1", cells.get(columns.indexOf("MedienEtik")));
	}
}

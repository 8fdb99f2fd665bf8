/*
 * Imports catalogue data from a delimited text source, one input row at a time. Each public entry
 * point wraps its source in a DataTextObjectWithDelimiter and passes it to the private importFrom,
 * which reuses one DoKata, one DoMedien and one DoMedArt object for all rows. A row either updates
 * the catalogue record found by its ISBN or starts a new one. It may insert one media row linked
 * to that record, and the catalogue record is then saved.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.nio.charset.Charset;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class CsvMediaImport extends CSVImport {

	public CsvMediaImport(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public void importFromTextFile(String fileName) {
		importFromTextFile(fileName, null);
	}

	public void importFrom(BufferedReader bure) {
		importFrom(new DataTextObjectWithDelimiter(bure));
	}

	public void importFromTextFile(String fileName, Charset charset) {
		importFrom(new DataTextObjectWithDelimiter(fileName, charset));
	}

	private void importFrom(DataTextObjectWithDelimiter inp) {
		DoKata doKata = new DoKata();
		doKata.setSilentUpdate(true);
		DoMedien doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		DoMedArt doMedArt = new DoMedArt();
		// In evaluation mode the import is capped at the remaining catalogue capacity: with
		// MAX_CATALOG 500 and 480 existing records, at most 20 rows are read.
		if (Global.isEvaluation()) {
			int limit = Global.MAX_CATALOG - Global.getInstance().getCatalogCount();
			setMaxImport(limit);
			Logger.getInstance().info(getClass(), "import limit reduced to " + limit);
		}
		// Reading stops at the row cap, when the alive confirmer says to stop, or at the end of
		// input; importCount counts rows read, not records created.
		while (importCount < maxImport && aliveConfirmer.isToRun() && inp.nextRow()) {
			importCount++;
			setStatusInformation(inp.getText(4));
			String medienEtik = inp.getText(1);
			String isbn = inp.getText(2);
			// An empty ISBN always starts a new catalogue record; a known ISBN reuses and
			// overwrites that record, so repeated ISBNs in the file update one record.
			if ("".equals(isbn) || !doKata.loadByISBN(isbn))
				doKata.newRowWithNextIdentifierAllocation();
			doKata.setText("ISBN", isbn);
			doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
			// A media row is inserted only when column 1 holds a label. It is linked to the
			// catalogue record's identifier, which is already assigned here although that record
			// is saved only at the end of the row.
			if (medienEtik != null && medienEtik.length() > 0) {
				doMedien.newRowWithNextIdentifierAllocation();
				doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
				doMedien.setText("MedienEtik", medienEtik);
				try {
					doMedien.setDouble("Preis", inp.getDouble(15, true));
				} catch (NumberFormatException nfe) {
				}
				doMedien.setText(A.RAUMBEZ, inp.getText(22));
				doMedien.insert();
			}
			String autor = inp.getText(3);
			doKata.setText("Autor", autor);
			boolean verfWerk = false;
			if (autor != null && autor.length() > 0)
				verfWerk = true;
			doKata.setText("Titel", inp.getText(4));
			doKata.setText("UntTitel", inp.getText(5));
			doKata.setText("Bandangabe", inp.getText(6));
			doKata.setText("Verlagsort", inp.getText(7));
			doKata.setText("Verlag", inp.getText(8));
			try {
				doKata.setInt("ErschJahr", inp.getInt(9));
			} catch (NumberFormatException nfe) {
			}
			String verfWerkStr = inp.getText(10);
			// A non-empty column 10 overrides the author-based default, and only "true" or "1"
			// give true, so author "X" with column 10 "0" ends as false.
			if (verfWerkStr.length() > 0)
				verfWerk = verfWerkStr.equals("true") || verfWerkStr.equals("1");
			doKata.setBoolean("VerfWerk", verfWerk);
			doKata.setText("NebenEintr", inp.getText(11));
			String medArtKb = inp.getText(12);
			if (medArtKb.length() > 0)
				if (doMedArt.load(medArtKb))
					doKata.setText("MedArtKb", doMedArt.getText("MedArtKb"));
			doKata.setText("SystemId", inp.getText(13));
			doKata.setText("SignFort", inp.getText(14));
			doKata.setText("SignTeil3", inp.getText(15));
			String umfang = inp.getText(16).trim();
			doKata.setText("Umfang", umfang);
			String schlagwort = inp.getText(17);
			// ".ZS" in the keyword cell marks a line break, so "A.ZSB" is stored as two lines.
			schlagwort = StringFunctions.replaceAll(schlagwort, ".ZS", "\n");
			doKata.setText("Schlagwort", schlagwort);
			doKata.setText("Reihe", inp.getText(18));
			doKata.setText("Annotation", inp.getText(19));
			doKata.setText("Auflage", inp.getText(20));
			doKata.setText("Fussnote", inp.getText(21));
			doKata.save();
		}
		inp.close();
	}

}

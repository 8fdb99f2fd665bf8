/*
 * Reads the source in a fixed order (titles, copies, readers, loans) because each later table
 * looks up rows the earlier ones saved: copies find their title through a map filled by the title
 * pass, and loans find reader and copy by card number and barcode. Every table is fetched through
 * readTable, which subclasses override to read another kind of source; readTableOrNone turns a
 * missing table into an empty list. The text, number and date helpers read the upper-case column
 * maps that readTable yields. A stop request ends the run at the next row and keeps what was
 * already saved.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.middle.ThreadController;
import de.lorvatra.util.StringFunctions;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;

/**
 * Copies titles, copies, readers and loans from the dBase files (with their memo files) of an
 * EasyLib database folder. The layout read (no description of it was at hand): the tables TITEL,
 * EXEMPLAR, LESER and AUSLEIHE, with the columns named at the reads below (where two names are
 * given, the first one present counts); the copies name their title by TITELNR, the loans their
 * reader by card number and their copy by barcode. A table the source lacks is left out.
 */
public class ImportFromEasyLib extends InterruptibleProcess {

	/**
	 * Reset by importData and raised only when a title saves; copies, readers and loans are not
	 * counted.
	 */
	private int titleCounter;

	public ImportFromEasyLib(ThreadController controllerFrame) {
		super(controllerFrame);
	}

	public void importData(File source) throws ClassNotFoundException, SQLException {
		titleCounter = 0;
		DoKata doKata = new DoKata();
		doKata.setSilentUpdate(true);
		DoMedien doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		DoLeser doLeser = new DoLeser();
		doLeser.setSilentUpdate(true);
		DoAuslGru doAuslGru = new DoAuslGru();
		DoAusl doAusl = new DoAusl();
		doAusl.setSilentUpdate(true);
		// Maps the source TITELNR to the new KatalogNi; a title whose save fails is never put, so
		// its copies are later left out, and a repeated TITELNR points to the last saved title.
		Map<String, Integer> katalogNis = new HashMap<String, Integer>();

		for (Map<String, Object> row : readTableOrNone(source, "TITEL")) {
			// Returning here also skips reading every later table, since each table is read only
			// when its loop starts.
			if (!isToRun()) {
				return;
			}
			String titel = text(row, "TITEL");
			setStatusInformation(titel);
			doKata.newRowWithNextIdentifierAllocation();
			// Every title gets the first entry of the media type short descriptions; the source
			// type is not read.
			doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
			doKata.setText("Titel", titel);
			doKata.setText("UntTitel", text(row, "UNTERTITEL", "UTITEL"));
			String autor = text(row, "AUTOR", "VERFASSER");
			doKata.setText("Autor", autor);
			// VerfWerk is true exactly when an author text was found.
			doKata.setBoolean("VerfWerk", autor.length() > 0);
			doKata.setText("Verlag", text(row, "VERLAG"));
			doKata.setText("Verlagsort", text(row, "VERLAGSORT", "ORT"));
			// ErschJahr is set only when the digit part has exactly four digits, so parseInt
			// cannot overflow; any other length leaves the field unset.
			String jahr = StringFunctions.extractDigitPart(text(row, "JAHR", "ERSCHJAHR"));
			if (jahr.length() == 4) {
				doKata.setInt("ErschJahr", Integer.parseInt(jahr));
			}
			doKata.setText("ISBN", text(row, "ISBN"));
			doKata.setText(A.SYSTEMID, text(row, "SIGNATUR", "SYSTEMATIK"));
			doKata.setText("Auflage", text(row, "AUFLAGE"));
			doKata.setText("Reihe", text(row, "REIHE"));
			doKata.setText("Schlagwort", text(row, "SCHLAGWORT", "SCHLAGWORTE"));
			doKata.setText("Annotation", text(row, "ANNOTATION", "INHALT"));
			if (doKata.save()) {
				titleCounter++;
				katalogNis.put(text(row, "TITELNR"), doKata.getIdentifyValueInt());
			}
		}

		for (Map<String, Object> row : readTableOrNone(source, "EXEMPLAR")) {
			if (!isToRun()) {
				return;
			}
			String barcode = text(row, "BARCODE", "MEDIENNR");
			// Null when the title was not imported, which the next check treats as a reason to
			// skip.
			Integer katalogNi = katalogNis.get(text(row, "TITELNR"));
			setStatusInformation(barcode);
			// A barcode that already exists in DoMedien is skipped, so importing the same folder
			// twice adds no second copy.
			if (katalogNi == null || barcode.length() == 0 || doMedien.loadByBarcode(barcode)) {
				Logger.getInstance().warn(getClass(), "copy left out: " + barcode + " / title " + text(row, "TITELNR"));
				continue;
			}
			doMedien.newRowWithNextIdentifierAllocation();
			doMedien.setInt("KatalogNi", katalogNi);
			doMedien.setText("MedienEtik", barcode);
			// Missing or unreadable prices become 0.
			doMedien.setDouble("Preis", number(row, "PREIS"));
			// Null when neither column holds a date.
			doMedien.setDate("KaufDat", date(row, "ZUGANG", "ZUGANGSDATUM"));
			doMedien.setText("RaumBez", text(row, "STANDORT"));
			doMedien.save();
		}

		for (Map<String, Object> row : readTableOrNone(source, "LESER")) {
			if (!isToRun()) {
				return;
			}
			String nachname = text(row, "NACHNAME", "NAME");
			setStatusInformation(nachname);
			doLeser.newRowWithNextIdentifierAllocation();
			doLeser.setText(A.AUSWEIS_ID, text(row, "AUSWEIS", "LESERNR"));
			doLeser.setText("Nachname", nachname);
			doLeser.setText("Vorname", text(row, "VORNAME"));
			doLeser.setText("Strasse", text(row, "STRASSE"));
			doLeser.setText(A.PLZ, text(row, "PLZ"));
			doLeser.setText("Ort", text(row, "ORT"));
			doLeser.setText("FonPrivat", text(row, "TELEFON"));
			doLeser.setText("emailPriv", text(row, "EMAIL"));
			doLeser.setDate("Geboren", date(row, "GEBDAT", "GEBURTSDATUM"));
			String klasse = text(row, "KLASSE", "GRUPPE");
			if (klasse.length() > 0) {
				// loan groups are matched by name and created on first use
				if (!doAuslGru.loadByAuslGruBz(klasse)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText("AuslGruBz", klasse);
					doAuslGru.save();
				}
				// After either the load or the save, doAuslGru holds the group whose id is set
				// here; readers with no class get no AuslGruNi.
				doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
			}
			// Each source row becomes a new reader; no lookup by card number is made first.
			doLeser.save();
		}

		for (Map<String, Object> row : readTableOrNone(source, "AUSLEIHE")) {
			if (!isToRun()) {
				return;
			}
			String ausweis = text(row, "AUSWEIS", "LESERNR");
			String barcode = text(row, "BARCODE", "MEDIENNR");
			java.sql.Date auslDatum = date(row, "DATUM", "AUSLEIHDATUM");
			setStatusInformation(ausweis + " / " + barcode);
			// The checks run left to right and also load the reader and the copy used below; a
			// loan is left out without a date, with an unknown card or barcode, or when doAusl
			// already loads a loan for that copy.
			if (auslDatum == null || !doLeser.loadByBarcode(ausweis) || !doMedien.loadByBarcode(barcode)
					|| doAusl.load(doMedien.getIdentifyValueInt())) {
				Logger.getInstance().warn(getClass(), "loan left out: " + ausweis + " / " + barcode);
				continue;
			}
			java.sql.Date rueckgabe = date(row, "RUECKGABE", "FRIST");
			doAusl.newRow();
			doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
			doAusl.setInt(A.MEDIEN_NI, doMedien.getIdentifyValueInt());
			doAusl.setDate("AuslDatum", auslDatum);
			// A source due date wins; otherwise getTargetDate computes one from copy, reader and
			// loan date.
			doAusl.setDate("Rueckgabe", rueckgabe != null ? rueckgabe
					: doAusl.getTargetDate(doMedien.getIdentifyValueInt(), doLeser.getIdentifyValueInt(), false, auslDatum));
			doAusl.save();
		}
	}

	/**
	 * The empty list lets the caller loop zero times instead of checking for null.
	 */
	private List<Map<String, Object>> readTableOrNone(File source, String table) throws ClassNotFoundException, SQLException {
		List<Map<String, Object>> rows = readTable(source, table);
		if (rows == null) {
			Logger.getInstance().info(getClass(), "no table " + table + " in " + source);
			return new ArrayList<Map<String, Object>>();
		}
		return rows;
	}

	/**
	 * The rows of the table, by upper-case column name; null if the source has no such table.
	 * Here the table is the file TABLE.DBF (any case) in the folder.
	 */
	protected List<Map<String, Object>> readTable(File source, String table) throws ClassNotFoundException, SQLException {
		File dbf = findFile(source, table + ".dbf");
		if (dbf == null) {
			return null;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (FileInputStream in = new FileInputStream(dbf)) {
			DBFReader reader = new DBFReader(in);
			// A .dbt memo file is tried before a .fpt one; with neither, memo fields are read
			// without one.
			File memo = findFile(source, table + ".dbt");
			memo = memo != null ? memo : findFile(source, table + ".fpt");
			if (memo != null) {
				reader.setMemoFile(memo);
			}
			Object[] record;
			while ((record = reader.nextRecord()) != null) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < record.length; i++) {
					// Upper-case keys let the helpers look up columns whatever case the file uses;
					// two columns differing only in case overwrite each other, the later one
					// staying.
					row.put(reader.getField(i).getName().toUpperCase(), record[i]);
				}
				rows.add(row);
			}
		} catch (IOException | DBFException e) {
			// I/O and dBase errors surface as SQLException carrying the file, matching the
			// declared exceptions of importData.
			throw new SQLException(dbf + ": " + e.getMessage(), e);
		}
		return rows;
	}

	private static File findFile(File folder, String name) {
		// listFiles gives null when the folder is not a readable directory, which counts as no
		// table.
		File[] files = folder.listFiles((dir, fileName) -> fileName.equalsIgnoreCase(name));
		return files != null && files.length > 0 ? files[0] : null;
	}

	/** the value of the first of the columns that the row has, as trimmed text */
	private static String text(Map<String, Object> row, String... columns) {
		for (String column : columns) {
			// A column that is present but null yields "" and stops the search: with UNTERTITEL
			// null and UTITEL "x", text gives "".
			if (row.containsKey(column)) {
				Object value = row.get(column);
				return value == null ? "" : value.toString().trim();
			}
		}
		return "";
	}

	private static double number(Map<String, Object> row, String column) {
		Object value = row.get(column);
		// Text values have commas turned into points: "12,50" gives 12.5, but "1.234,50" becomes
		// "1.234.50", fails to parse and gives 0.
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(text(row, column).replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static java.sql.Date date(Map<String, Object> row, String... columns) {
		for (String column : columns) {
			// Unlike text, a column holding no date passes on to the next name.
			if (row.get(column) instanceof java.util.Date) {
				return new java.sql.Date(((java.util.Date) row.get(column)).getTime());
			}
		}
		return null;
	}

	/** the number of imported titles */
	public int getImportAmount() {
		return titleCounter;
	}
}

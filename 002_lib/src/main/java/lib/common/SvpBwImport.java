/*
 * Imports pupils, courses and pupil-to-course assignments from delimited text files into the
 * reader, course and reader-course data objects. Each input has check methods that return null or
 * the error message from checkFile; the file-name variants also store the encoding checkFile
 * returns, and the later import of that file reads that field, so the check should run first.
 * Every import guesses the delimiter, finds its columns by header name in the first row, then
 * walks data rows while aliveConfirmer allows. The combined import runs pupils, then courses, then
 * assignments, because assignments look up pupils already stored.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;
import java.sql.Date;

import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class SvpBwImport extends LeserImport {

	/**
	 * Chosen once when the class initialises, so a later change of Global.isGerman() does not
	 * switch these header names.
	 */
	private static String[] schuelerMandatory = Global.isGerman() ? new String[] { "id", "Name", "Vorname" }
			: new String[] { "id", "Surname", "First name" };

	private static String[] kurseMandatory = new String[] { "KursBez", "Jahrgang" };

	private static String[] kursZuordnungMandatory = new String[] { "Nachname", "Vorname", "Geburtsdatum", "Kurs" };

	public SvpBwImport(ExtendedSessionResources resources) {
		super(resources);
		setPreferredDelimiter(new char[] { ';', ',', '|' });
	}

	@Override
	protected String[][] getSchuelerMandatory() {
		// The outer array holds just this one header set.
		return new String[][] { schuelerMandatory };
	}

	/**
	 * Reports a missing mandatory header as the exception's message instead of throwing; null
	 * means the header check passed.
	 */
	@Override
	public String checkSchuelerFile(BufferedReader source) {
		String message = null;
		try {
			checkFile(source, schuelerMandatory);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	public String checkKurseFile(BufferedReader source) {
		String message = null;
		try {
			checkFile(source, kurseMandatory);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	public String checkKursZuordnungFile(BufferedReader source) {
		String message = null;
		try {
			checkFile(source, kursZuordnungMandatory);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	/**
	 * Besides validating, remembers the encoding returned by checkFile in schuelerEncoding, which
	 * importSchueler(String, boolean) passes on when it reopens the file.
	 */
	@Override
	public String checkSchuelerFile(String dateiname, String encoding) {
		String message = null;
		try {
			schuelerEncoding = checkFile(dateiname, schuelerMandatory, encoding);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	public String checkKurseFile(String dateiname, String encoding) {
		String message = null;
		try {
			kursEncoding = checkFile(dateiname, kurseMandatory, encoding);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	public String checkKursZuordnungFile(String dateiname, String encoding) {
		String message = null;
		try {
			kursZOEncoding = checkFile(dateiname, kursZuordnungMandatory, encoding);
		} catch (CSVImport.NoDataFoundException ndfe) {
			message = ndfe.getMessage();
		}
		return message;
	}

	public void importFromTextFile(String file, boolean deleteButNotPersonal) throws CSVImport.NoDataFoundException {
		importSchueler(file, deleteButNotPersonal);
	}

	/**
	 * Order matters: assignments are matched to pupils by name and birth date and take the pupil's
	 * Jahrgang, so pupils must be imported before them.
	 */
	public void importFromTextFile(String fileSchueler, boolean deleteButNotPersonal, String fileKurse,
			String fileLelrn_Kurs) throws CSVImport.NoDataFoundException {
		importSchueler(fileSchueler, deleteButNotPersonal);
		importKurse(fileKurse);
		importKurszuordnung(fileLelrn_Kurs);
	}

	/**
	 * The delimiter is guessed from the reader itself and the parser is not closed here, so the
	 * caller keeps ownership of the reader.
	 */
	public void importSchueler(BufferedReader source, boolean deleteButNotPersonal) throws CSVImport.NoDataFoundException {
		char delimiter = guessDelimiter(source);
		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(source, delimiter);
		importSchueler(doB, deleteButNotPersonal);

	}

	/**
	 * The file is opened twice: once with TextFile only to read the first line for the delimiter
	 * guess, then again with the stored encoding for the real parse. An empty file hands an empty
	 * line to guessDelimiter.
	 */
	public void importSchueler(String file, boolean deleteButNotPersonal) throws CSVImport.NoDataFoundException {
		Logger.getInstance().debug(getClass(), "begin main import using file " + file);
		TextFile tf = new TextFile(file);
		String firstLine = "";
		if (tf.nextLine())
			firstLine = tf.getLine();
		char delimiter = guessDelimiter(firstLine);
		tf.close();
		Logger.getInstance().debug(getClass(), "using delimiter " + delimiter);

		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(file, delimiter, schuelerEncoding);
		importSchueler(doB, deleteButNotPersonal);
		doB.close();
	}

	protected void importSchueler(DataTextObjectWithDelimiter doB, boolean deleteButNotPersonal)
			throws CSVImport.NoDataFoundException {
		ColumnPointer cp = getColumnPointer(doB);
		// Column numbers start at 1, so 0 means the header was not found; the import is refused
		// only when both name columns are missing.
		if (cp.colNachname == 0 && cp.colVorname == 0)
			throw new CSVImport.NoDataFoundException(getMessage(schuelerMandatory));
		importSchuelerDetail(doB, cp, deleteButNotPersonal);
	}

	public void importKurse(BufferedReader source) throws CSVImport.NoDataFoundException {
		char delimiter = guessDelimiter(source);
		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(source, delimiter);
		importKurse(doB);
	}

	private void importKurse(String file) throws CSVImport.NoDataFoundException {
		TextFile tf = new TextFile(file);
		String firstLine = "";
		if (tf.nextLine())
			firstLine = tf.getLine();
		char delimiter = guessDelimiter(firstLine);
		tf.close();
		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(file, delimiter, kursEncoding);
		importKurse(doB);
		doB.close();
	}

	private void importKurse(DataTextObjectWithDelimiter doB) throws CSVImport.NoDataFoundException {
		int colKursBez = 0;
		int colJahrgang = 0;
		int colFach = 0;
		int colKursart = 0;
		DoKurse doKurse = new DoKurse(docd);
		doKurse.setSilentUpdate(true);
		// The first row is the header; data rows follow.
		doB.nextRow();
		// scan header columns: at least maxColCheck columns, then on while names are non-empty
		int col = 0;
		String feldNamen;
		// The non-short-circuit | makes getText(++col) run on every pass, so col advances even
		// while col < maxColCheck; with || the right side would be skipped and col would stay at 0
		// forever. With maxColCheck 3, columns 1 to 3 are always read, then column 4 onward until
		// an empty name.
		while (col < maxColCheck | (feldNamen = doB.getText(++col)).length() > 0) {
			// A header repeated later in the row overwrites the earlier column number, so the last
			// match wins.
			if (feldNamen.equalsIgnoreCase("KursBez")) {
				colKursBez = col;
			} else if (feldNamen.equalsIgnoreCase("Jahrgang")) {
				colJahrgang = col;
			} else if (feldNamen.equalsIgnoreCase("Fach")) {
				colFach = col;
			} else if (feldNamen.equalsIgnoreCase("Kursart")) {
				colKursart = col;
			}
		}
		// Fach and Kursart are optional; their columns stay 0 and are skipped per row.
		if (colKursBez == 0 || colJahrgang == 0)
			throw new CSVImport.NoDataFoundException(kurseMandatory);
		// Stopping through aliveConfirmer leaves all rows saved so far in place.
		while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doB.nextRow()) {
			String kurs = doB.getText(colKursBez).trim();
			setStatusInformation("Kurs " + kurs);
			String jahrgang = doB.getText(colJahrgang);
			// The key is the trimmed course name plus Jahrgang as read, untrimmed. Key fields are
			// set only for a new row; an existing course only gets its optional fields refreshed.
			if (!doKurse.load(new Identifier(new Object[] { kurs, jahrgang }))) {
				doKurse.newRow();
				doKurse.setText("KursKb", kurs);
				doKurse.setText("Jahrgang", jahrgang);
				doKurse.setText("KursBez", doB.getText(colKursBez).trim());
			}
			if (colFach > 0)
				doKurse.setText("Fach", doB.getText(colFach).trim());
			if (colKursart > 0)
				doKurse.setText("Kursart", doB.getText(colKursart).trim());
			// Saved for every row, whether new or existing.
			doKurse.save();
		}
	}

	public void importKurszuordnung(BufferedReader source) throws CSVImport.NoDataFoundException {
		char delimiter = guessDelimiter(source);
		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(source, delimiter);
		importKurszuordnung(doB);
	}

	private void importKurszuordnung(String file) throws CSVImport.NoDataFoundException {
		TextFile tf = new TextFile(file);
		String firstLine = "";
		if (tf.nextLine())
			firstLine = tf.getLine();
		char delimiter = guessDelimiter(firstLine);
		tf.close();
		DataTextObjectWithDelimiter doB = new DataTextObjectWithDelimiter(file, delimiter, kursZOEncoding);
		importKurszuordnung(doB);
		doB.close();
	}

	private void importKurszuordnung(DataTextObjectWithDelimiter doB) throws CSVImport.NoDataFoundException {
		int colNachname = 0;
		int colVorname = 0;
		int colGeburtsdatum = 0;
		int colKurs = 0;
		DoLeser doLeser = new DoLeser();
		DoLeserKurse leserKurse = new DoLeserKurse(docd);
		leserKurse.setSilentUpdate(true);
		// Runs before the header is checked, so it takes effect even when the header check below
		// throws.
		leserKurse.unlinkAllCompletely();
		doB.nextRow();
		// scan header columns: at least maxColCheck columns, then on while names are non-empty
		int col = 0;
		String feldNamen;
		while (col < maxColCheck | (feldNamen = doB.getText(++col)).length() > 0) {
			if (feldNamen.equalsIgnoreCase("Nachname")) {
				colNachname = col;
			} else if (feldNamen.equalsIgnoreCase("Vorname")) {
				colVorname = col;
			} else if (feldNamen.equalsIgnoreCase("Geburtsdatum")) {
				colGeburtsdatum = col;
			} else if (feldNamen.equalsIgnoreCase("Kurs")) {
				colKurs = col;
			}
		}
		if (colNachname == 0 || colVorname == 0 || colGeburtsdatum == 0 || colKurs == 0)
			throw new CSVImport.NoDataFoundException(kursZuordnungMandatory);
		// Each row needs all three identity fields; a row matching no stored pupil is only logged
		// and skipped.
		while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doB.nextRow()) {
			String nachname = "";
			String vorname = "";
			Date geburtsdatum = null;
			if (colNachname > 0)
				nachname = doB.getText(colNachname);
			if (colVorname > 0)
				vorname = doB.getText(colVorname);
			if (colGeburtsdatum > 0)
				geburtsdatum = doB.getDate(colGeburtsdatum);
			// The course key uses the Jahrgang from the stored pupil record, not from the file, so
			// the course must be filed under the pupil's Jahrgang to match.
			if (nachname.length() > 0 && vorname.length() > 0 && geburtsdatum != null
					&& doLeser.loadByName(nachname, vorname, geburtsdatum)) {
				setStatusInformation("Kurse von " + nachname);
				// Checking first keeps a pupil-course pair that appears twice in the file from
				// being linked twice.
				if (!leserKurse.isLinked(doLeser.getIdentifier(),
						new Identifier(new Object[] { doB.getText(colKurs).trim(), doLeser.getText("Jahrgang") })))
					leserKurse.link(doLeser.getIdentifier(),
							new Identifier(new Object[] { doB.getText(colKurs).trim(), doLeser.getText("Jahrgang") }));
			} else {
				// Reached when a name is empty, the birth date is null or no pupil matches; the
				// row is dropped and the import goes on.
				Logger.getInstance().warn("Leistungsdaten ohne Schülerstamm: " + nachname + ", " + vorname + ", "
						+ geburtsdatum);
			}
		}
	}
}

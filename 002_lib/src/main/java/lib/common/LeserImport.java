/*
 * Imports readers from delimited text files into the reader table, then finds stored readers that
 * the import did not match. A header row is mapped to column positions in a ColumnPointer by
 * setColumnIndex. Each data row is matched by identifyUser to an existing reader or gets a new
 * row, is filled by matchDataRow (creating missing lookup rows such as groups, classes, branches
 * or courses on the way), and is saved by saveImportedLeser, which records its identifier in
 * importedIDs. After an import, determineNotMatched compares all stored readers against
 * importedIDs and splits the unmatched ones into deletable readers and readers that still have
 * loans; callers read those lists and then call deleteNotMatched, resetReturnDate or
 * shiftToFormer. For path-based imports, checkSchuelerFile(String, String) must run first, because
 * it is the only place that sets the file encoding used when the file is reopened.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;
import de.lorvatra.util.Crypt;
import de.lorvatra.util.DateString;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoLeserKurse;
import lib.data.DoSperrung;
import lib.data.DoZweig;

/**
 * Abstract base for reader imports; it shares one set of data objects (reader, reader group, class
 * group and lazily created helpers) across all rows of an import and across the later not-matched
 * analysis.
 */
public abstract class LeserImport extends CSVImport {

	/**
	 * Identification modes that only change which readers determineNotMatched selects and how it
	 * labels them; they do not affect row matching during the import itself.
	 */
	public static final int IDENTIFIED_BY_AUSWEISID = 0;
	public static final int IDENTIFIED_BY_NAME = 1;
	public static final int IDENTIFIED_BY_EXTERNAL_ID = 2;

	/**
	 * Starts as external-ID identification, so by default determineNotMatched adds no extra filter
	 * and labels readers with their card ID when one is present.
	 */
	private int identifyType = IDENTIFIED_BY_EXTERNAL_ID;

	/**
	 * Header scan reads at least this many columns even when some are blank, and reads further
	 * only while headers stay non-empty.
	 */
	protected int maxColCheck = 50;

	/**
	 * Charset of the reader file, filled only by checkSchuelerFile(String, String) and passed when
	 * the file is reopened for the import or for getBaseLeser.
	 */
	protected String schuelerEncoding;
	protected String kursEncoding;
	protected String kursZOEncoding;
	protected String ausweisEncoding;
	protected String erzieherEncoding;

	/**
	 * When true, identifyUser matches readers by surname, first name and optional birthday instead
	 * of by external ID.
	 */
	protected boolean crossover;
	
	/**
	 * Reader group number forced onto every saved reader when greater than zero; it overrides any
	 * group taken from a Lesergruppe column.
	 */
	protected int leserGruNi;
	
	/**
	 * Counts readers saved by saveImportedLeser and is reported by getImportInformation.
	 */
	protected int readerImportCounter;
	/**
	 * Last delete option handed to determineNotMatched; it is "A" until that method runs.
	 */
	private String lastOption = "A";
	/**
	 * Prepended to non-empty card IDs read from an Ausweis column; empty card IDs stay empty.
	 */
	protected String ausweisPrefix = "";
	
	
	/**
	 * for images
	 */
	protected String imageDirectory;	

	/**
	 * The three data objects created in the constructor are registered at once; the others are
	 * created on first use in matchDataRow or resetReturnDate.
	 */
	protected DoLeser doLeser;
	protected DoLeserGru doLeserGru;
	protected DoAuslGru doAuslGru;
	protected DoZweig doZweig;
	protected DoBilingual doBilingual;
	protected DoAusl doAusl;
	protected DoSperrung doSperrung;

	protected DoKurse doKurse;
	protected DoLeserKurse doLeserKurse;

	private String unknownColumns;

	/**
	 * Identifiers of every reader saved in this import; determineNotMatched treats any stored
	 * reader not listed here as unmatched.
	 */
	protected Vector<Identifier> importedIDs = new Vector<>();
	
	/**
	 * Readers found unmatched that may be deleted, with the matching display lines in
	 * toDeleteInfo; both are rebuilt by each determineNotMatched call.
	 */
	private Vector<Identifier>toDeleteIds = new Vector<>();
	private Vector<String>toDeleteInfo = new Vector<>();
	/**
	 * Unmatched readers whose deletion is not allowed, with their display lines in
	 * notToDeleteInfo; resetReturnDate works on these identifiers.
	 */
	private Vector<Identifier>notToDeleteIds = new Vector<>();
	private Vector<String>notToDeleteInfo = new Vector<>();
		

	/**
	 * Registers the reader, reader group and class group objects with the import base and switches
	 * them to silent updates, so that per-row saves run without the update path used in normal
	 * editing.
	 */
	public LeserImport(ExtendedSessionResources sessionResources) {
		super(sessionResources);
		Logger.getInstance().debug(getClass(), "initializing reader import");
		register(doLeser = new DoLeser(sessionResources));
		doLeser.setSilentUpdate(true);
		register(doLeserGru = new DoLeserGru(sessionResources));
		doLeserGru.setSilentUpdate(true);
		register(doAuslGru = new DoAuslGru(sessionResources));
		doAuslGru.setSilentUpdate(true);			
	}


	/**
	 * return a String Array with the fields to match.
	 */
	protected String[][] getSchuelerMandatory() {
		return null;
	}


	public void setCrossover(boolean crossover) {
		this.crossover = crossover;
	}


	public void setAusweisPrefix(String prefix) {
		this.ausweisPrefix = prefix;
	}
		

	public void setLeserGru(int leserGru) {
		this.leserGruNi = leserGru;
	}

	/**
	 * testing if really the necessary columns are delivered in the file
	 */
	public String checkSchuelerFile(BufferedReader bure) {
		String result = null;
		try {
			checkFile(bure, getSchuelerMandatory());
		} catch (NoDataFoundException e) {
			result = e.getMessage();
		}
		return result;
	}	
	
	/**
	 * @return the error message, null if the file is fine
	 */
	public String checkSchuelerFile(String filePath, String givenCharset) {
		String result = null;
		try {
			schuelerEncoding = checkFileReturnCharset(filePath, getSchuelerMandatory(), givenCharset);
		} catch (NoDataFoundException e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * importing a flat .csv file
	 */
	public void importSchueler(BufferedReader bure) throws NoDataFoundException {
		// Guesses the delimiter from the reader before wrapping it, and treats the first row as a
		// header.
		char delimiter = guessDelimiter(bure);
		importSchueler(new DataTextObjectWithDelimiter(bure, delimiter, true));
	}
	
	public void importSchueler(String filePath, String imageDirectory) throws NoDataFoundException {
		// Image directory is kept in a field so matchDataRow can build picture paths; without it,
		// picture columns are ignored.
		this.imageDirectory = imageDirectory;
		importSchueler(filePath);
	}	

	public void importSchueler(String filePath) throws NoDataFoundException {
		importSchueler(filePath, false);
	}
	
	/**
	 * The file is opened twice: first as plain text, only to read the first line and guess the
	 * delimiter, then again with that delimiter and schuelerEncoding for the real import. With
	 * useId set, the id column is also written as the card ID.
	 */
	public void importSchueler(String filePath, boolean useId) throws NoDataFoundException {
		Logger.getInstance().debug(getClass(), "begin main import using file " + filePath);
		// read the first line to guess the delimiter
		TextFile inputFile = new TextFile(filePath);
		String line = "";
		// An empty file leaves line empty, and the delimiter is then guessed from an empty string.
		if (inputFile.nextLine()) {
			line = inputFile.getLine();
		}
		char delimiter = guessDelimiter(line);
		inputFile.close();
		Logger.getInstance().debug(getClass(), "using delimiter " + delimiter);
		DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, schuelerEncoding, true);
		importSchueler(inp, useId);
		// The import input is closed only after a normal return; a NoDataFoundException thrown by
		// the import skips this close.
		inp.close();
	}


	protected void importSchueler(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
		ColumnPointer cp = getColumnPointer(inp);
		// Column indexes are 1-based and 0 means the column was not found, so a file with neither
		// surname nor first name column is rejected before any row is read.
		if (cp.colNachname == 0 && cp.colVorname == 0) {
			throw new NoDataFoundException(this, getMessage(getSchuelerMandatory()));
		}
		importSchuelerDetail(inp, cp);
	}
	
	/**
	 * Imports without copying the id column into the card ID.
	 */
	protected void importSchuelerDetail(DataTextObjectWithDelimiter inp, ColumnPointer cp) 
			throws NoDataFoundException {
		importSchuelerDetail(inp, cp, false);
	}

	protected void importSchueler(DataTextObjectWithDelimiter inp, boolean useId) throws NoDataFoundException {
		ColumnPointer cp = getColumnPointer(inp);
		if (cp.colNachname == 0 && cp.colVorname == 0) {
			throw new NoDataFoundException(this, getMessage(getSchuelerMandatory()));
		}
		importSchuelerDetail(inp, cp, useId);
	}	
	
	/**
	 * Reads data rows until the alive confirmer stops the run, the limit is reached or the file
	 * ends. Each row with a name is matched or created, filled and saved, and its identifier is
	 * recorded.
	 */
	protected void importSchuelerDetail(DataTextObjectWithDelimiter inp, ColumnPointer cp, boolean useId) 
			throws NoDataFoundException {
		Logger.getInstance().debug(getClass(), "begin main import");
		
		String nachName;
		String vorName;
		Date gebDat;
		// Evaluation mode caps the number of rows read at the readers still allowed; for example,
		// with a maximum of 100 and 95 existing readers, the limit is 5.
		int limit = Integer.MAX_VALUE;
		if (Global.isEvaluation()) {
			limit = Global.MAX_READER - Global.getInstance().getReaderCount();
			Logger.getInstance().info(getClass(), "import limit reduced to " + limit);
		}
		int counter = 0;
		// The counter is increased before nextRow, so once it passes the limit no further row is
		// read. Rows skipped for lacking a name still count toward the limit, and a limit of zero
		// or less reads nothing.
		while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && (++counter <= limit) && inp.nextRow()) {
			nachName = "";
			vorName = "";
			gebDat = null;
			if (cp.colNachname > 0) {
				nachName = inp.getText(cp.colNachname);
				// dedicated format of SchildNRW
				int pos; 
				// For SchildNRW files only the part before the first '#' is the surname.
				if (this instanceof SchildNRWImport && (pos = nachName.indexOf("#")) != -1) {
					nachName = nachName.substring(0, pos);
				}								
			}
			if (cp.colVorname > 0) {
				vorName = inp.getText(cp.colVorname);
			}
			if (cp.colGeburtsdatum > 0) {
				gebDat = inp.getDate(cp.colGeburtsdatum);
			}
			// A row with both names empty is skipped without touching the database.
			if (nachName.length() == 0 && vorName.length() == 0) {
				continue;
			}
			// When no existing reader is loaded, a new reader row is started; the fields below are
			// written into whichever row is current.
			if (!identifyUser(inp, cp)) {
				doLeser.newRowWithNextIdentifierAllocation();
			}
			if (cp.colNachname > 0) {
				doLeser.setText("Nachname", nachName);
				setStatusInformation(nachName);
			}
			if (cp.colVorname > 0) {
				doLeser.setText("Vorname", vorName);
			}
			if (gebDat != null) {
				doLeser.setDate("Geboren", gebDat);
			}
			Logger.getInstance().debug(getClass(), "importing " + nachName);
			// Name and birthday are set before matchDataRow, so its course handling and other
			// lookups work on the reader row being built.
			matchDataRow(inp, cp);
			// The id column always overwrites ExternId, even with an empty value. Copying it into
			// AusweisId happens after matchDataRow, so with useId it replaces any card ID from an
			// Ausweis column.
			if (cp.colId > 0) {
				doLeser.setText("ExternId", inp.getText(cp.colId));
				if (useId) {
					doLeser.setText("AusweisId", inp.getText(cp.colId));
				}
			}
			else {
				// if no ID to match is provided, use the name of the import class
				doLeser.setText("ExternId", getClass().getSimpleName());
			}
			saveImportedLeser();
		}
	}

	/**
	 * Consumes the first row as the header and maps each non-empty header to a column index, so
	 * data reading afterwards starts at the second row.
	 */
	protected ColumnPointer getColumnPointer(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
		ColumnPointer cp = new ColumnPointer();
		inp.nextRow();
		int columnIndex = 0;
		String headerField;
		// The non-short-circuit OR evaluates both sides every time, so each pass advances the
		// index and reads one header. Columns 1 to 50 are always read, and the scan ends at the
		// first empty header after that. Example: with 12 headers, columns 13 to 50 are read and
		// skipped, and column 51 ends the loop.
		while ((columnIndex < maxColCheck) | ((headerField = inp.getText(++columnIndex).trim()).length() > 0)) {
			if (headerField == null || headerField.length() <= 0) {				
				continue;
			}
			setColumnIndex(headerField, columnIndex, cp);
		}

		// Only the German mapping collects unrecognised headers, so this message never lists
		// English headers.
		if (unknownColumns != null) {
			Logger.getInstance().info(getClass(), unknownColumns + " will not be included");
		}
		return cp;
	}


	/**
	 * Maps one header, compared case-insensitively, to a ColumnPointer field, using German or
	 * English names depending on the global language. Several aliases share a field, and a later
	 * matching header usually overwrites an earlier one. Aliases guarded by a zero check only fill
	 * an empty slot: for headers "name_1;Nachname", name_1 first sets surname to column 1 and
	 * Nachname then moves it to column 2, while "Nachname;name_1" keeps column 1.
	 */
	protected void setColumnIndex(String columnName, int columnIndex, ColumnPointer cp) {
		if (Global.isGerman()) {
			if (columnName.equalsIgnoreCase("Name")) {
				cp.colNachname = columnIndex;
			} else if (columnName.equalsIgnoreCase("Nachname")) {
				cp.colNachname = columnIndex;
			} else if (columnName.equalsIgnoreCase("name_1") && cp.colNachname == 0) {
				cp.colNachname = columnIndex;
			} else if (columnName.equalsIgnoreCase("Vorname")) {
				cp.colVorname = columnIndex;
			} else if (columnName.equalsIgnoreCase("name_2") && cp.colVorname == 0) {
				cp.colVorname = columnIndex;
			} else if (columnName.equalsIgnoreCase("Rufname") && cp.colVorname == 0) {
				cp.colVorname = columnIndex;
			} else if (columnName.equalsIgnoreCase("Geburtstag")) {
				cp.colGeburtsdatum = columnIndex;
			} else if (columnName.equalsIgnoreCase("Geburtsdatum")) {
				cp.colGeburtsdatum = columnIndex;
			} else if (columnName.equalsIgnoreCase("dat_geburt")) {
				cp.colGeburtsdatum = columnIndex;				
			} else if (columnName.equalsIgnoreCase("Passwort")) {
				cp.colPasswort = columnIndex;
			} else if (columnName.equalsIgnoreCase("Institution")) {
				cp.colInstitution = columnIndex;
			} else if (columnName.equalsIgnoreCase("Kürzel")) {
				cp.colKuerzel = columnIndex;
			} else if (columnName.equalsIgnoreCase("StrasseNr")) {
				cp.colStrNr = columnIndex;
			} else if (columnName.equalsIgnoreCase("Straße")) {
				cp.colStrNr = columnIndex;
			} else if (columnName.equalsIgnoreCase("PLZ")) {
				cp.colPLZ = columnIndex;
			} else if (columnName.equalsIgnoreCase("Postleitzahl")) {
				cp.colPLZ = columnIndex;
			} else if (columnName.equalsIgnoreCase("Ort")) {
				cp.colOrt = columnIndex;
			} else if (columnName.equalsIgnoreCase("Ortsteil")) {
				cp.colOrtsteil = columnIndex;
			} else if (columnName.equalsIgnoreCase("PLZOrt")) {
				cp.colPLZOrt = columnIndex;
			} else if (columnName.equalsIgnoreCase("Telefon")) {
				cp.colFon = columnIndex;
			} else if (columnName.equalsIgnoreCase("VORWAHL/TELEFON")) {
				cp.colFon = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fax")) {
				cp.colFax = columnIndex;
			} else if (columnName.equalsIgnoreCase("E-Mail (privat)")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("EMail")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("E-Mail")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("E-Mail-Adresse")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("EMailG")) {
				cp.colEmailGesch = columnIndex;
			} else if (columnName.equalsIgnoreCase("E-MailG")) {
				cp.colEmailGesch = columnIndex;
			} else if (columnName.equalsIgnoreCase("Erziehungsberechtigte/r E-Mail")) {
				cp.colErBeEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("EZ E-MAIL")) {
				cp.colErBeEmail = columnIndex;				
			} else if (columnName.equalsIgnoreCase("weitere/r Erziehungsberechtigte/r E-Mail")) {
				cp.colErBeEmail2 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Geschlecht")) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("s_geschl") && cp.colGesc == 0) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("M / W / D") && cp.colGesc == 0) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("M/W/D") && cp.colGesc == 0) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Strasse")) {
				cp.colStrasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Hausnummer")) {
				cp.colHausnummer = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Anschrift PLZ")) {
				cp.colPLZ = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Anschrift Ort")) {
				cp.colOrt = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Telefon privat")) {
				cp.colFon = columnIndex;
			} else if (columnName.equalsIgnoreCase("Geschlecht (männlich/weiblich)")) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in Telefon")) {
				cp.colFon = columnIndex;
			} else if (columnName.equalsIgnoreCase("Schüler/in E-Mail")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("Lesergruppe")) {
				cp.colLeserGruppe = columnIndex;
			} else if (columnName.equalsIgnoreCase("Benutzertyp")) {
				cp.colLeserGruppe = columnIndex;
			} else if (columnName.equalsIgnoreCase("Klasse")) {
				cp.colKlasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Klassenname") && cp.colKlasse == 0) {
				cp.colKlasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("akt_klasse")) {
				cp.colKlasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Klasse/Information")) {
				cp.colKlasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Jahrgang")) {
				cp.colJahrgang = columnIndex;
			} else if (columnName.equalsIgnoreCase("Jahrgangsstufe.Kurzform")) {
				cp.colJahrgang = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache1")) {
				cp.colFremdsprache1 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache2")) {
				cp.colFremdsprache2 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache3")) {
				cp.colFremdsprache3 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache4")) {
				cp.colFremdsprache4 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache 1. Fach.Kurzform")) {
				cp.colFremdsprache1 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache 2. Fach.Kurzform")) {
				cp.colFremdsprache2 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache 3. Fach.Kurzform")) {
				cp.colFremdsprache3 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fremdsprache 4. Fach.Kurzform")) {
				cp.colFremdsprache4 = columnIndex;
			} else if (columnName.equalsIgnoreCase("Zweig")) {
				cp.colZweig = columnIndex;
			} else if (columnName.equalsIgnoreCase("ZweigId")) {
				cp.colZweig = columnIndex;
			} else if (columnName.equalsIgnoreCase("PROFIL")) {
				cp.colZweig = columnIndex;
			} else if (columnName.equalsIgnoreCase("Bildungsgang Stichtag.Schlüssel")) {
				cp.colZweig = columnIndex;
			} else if (columnName.equalsIgnoreCase("Bilingualitaet")) {
				cp.colBilingual = columnIndex;
			} else if (columnName.equalsIgnoreCase("Bilingual")) {
				cp.colBilingual = columnIndex;
			} else if (columnName.equalsIgnoreCase("TeilnahmeRu")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("Teilnahme am Rel.-/Ethikunterricht.Kurzform")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("Teilnahme am Rel.-/Ethikunterricht 1. HJ.Kurzform")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("RELI. TEILNAHME AN")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("s_religions_unterricht")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("id")) {
				cp.colId = columnIndex;
			} else if (columnName.equalsIgnoreCase("Ename")) {
				cp.colErBeNanam = columnIndex;
			} else if (columnName.equalsIgnoreCase("EZ NAME, VORNAME")) {
				cp.colErBeNanam = columnIndex;				
			} else if (columnName.equalsIgnoreCase("Evorname")) {
				cp.colErBeVornam = columnIndex;
			} else if (columnName.equalsIgnoreCase("Egeschlecht")) {
				cp.colErBeSex = columnIndex;
			} else if (columnName.equalsIgnoreCase("Buchwahlverfahren")) {
				cp.colSperrung = columnIndex;
			} else if (columnName.equalsIgnoreCase("Ausweis-Nr")) {
				cp.colAusweisId = columnIndex;
			} else if (columnName.equalsIgnoreCase("Ausweisnummer")) {
				cp.colAusweisId = columnIndex;
			} else if (columnName.equalsIgnoreCase("Akademischer Grad")) {
				cp.colAkademGrad = columnIndex;
			} else if (columnName.equalsIgnoreCase("Amtsbezeichnung.Kurzform")) {
				cp.colAmtsbezeichnung = columnIndex;				
			} else if (columnName.equalsIgnoreCase("Kurs")) {
				cp.colKurs = columnIndex;				
			} else if (columnName.equalsIgnoreCase("SCHÜLERFOTO")) {
				cp.colImage = columnIndex;
			} else if (columnName.equalsIgnoreCase("Folgeklasse")) {
				cp.colFolgeklasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Folgejahrgang")) {
				cp.colFolgejahrgang = columnIndex;
			} else if (columnName.equalsIgnoreCase("Buchsatz")) {
				cp.colBuchsatz = columnIndex;
			} else if (unknownColumns == null) {
				unknownColumns = columnName;
			} else {
				unknownColumns = unknownColumns + ", " + columnName;
			}
		} else {
			// ---------------------------------------------
			// ab hier nur die englischen Bezeichner
			// ---------------------------------------------
			if (columnName.equalsIgnoreCase("Surname")) {
				cp.colNachname = columnIndex;
			} else if (columnName.equalsIgnoreCase("First name")) {
				cp.colVorname = columnIndex;
			} else if (columnName.equalsIgnoreCase("Birthday")) {
				cp.colGeburtsdatum = columnIndex;
			} else if (columnName.equalsIgnoreCase("Password")) {
				cp.colPasswort = columnIndex;
			} else if (columnName.equalsIgnoreCase("StreetNo")) {
				cp.colStrNr = columnIndex;
			} else if (columnName.equalsIgnoreCase("Postcode")) {
				cp.colPLZ = columnIndex;
			} else if (columnName.equalsIgnoreCase("PLACE")) {
				cp.colOrt = columnIndex;
			} else if (columnName.equalsIgnoreCase("Telephone")) {
				cp.colFon = columnIndex;
			} else if (columnName.equalsIgnoreCase("Fax")) {
				cp.colFax = columnIndex;
			} else if (columnName.equalsIgnoreCase("EMail")) {
				cp.colEmail = columnIndex;
			} else if (columnName.equalsIgnoreCase("Gender")) {
				cp.colGesc = columnIndex;
			} else if (columnName.equalsIgnoreCase("Class")) {
				cp.colKlasse = columnIndex;
			} else if (columnName.equalsIgnoreCase("Year")) {
				cp.colJahrgang = columnIndex;
			} else if (columnName.equalsIgnoreCase("ForeignLanguage1")) {
				cp.colFremdsprache1 = columnIndex;
			} else if (columnName.equalsIgnoreCase("ForeignLanguage2")) {
				cp.colFremdsprache2 = columnIndex;
			} else if (columnName.equalsIgnoreCase("ForeignLanguage3")) {
				cp.colFremdsprache3 = columnIndex;
			} else if (columnName.equalsIgnoreCase("ForeignLanguage4")) {
				cp.colFremdsprache4 = columnIndex;
			} else if (columnName.equalsIgnoreCase("ParticipationRe")) {
				cp.colReligion = columnIndex;
			} else if (columnName.equalsIgnoreCase("id")) {
				cp.colId = columnIndex;
			}
		}				
	}

	/**
	 * Returns true when an existing reader was loaded into doLeser and false when the caller must
	 * create one. With crossover, matching is by name and birthday; otherwise it is by a non-empty
	 * external id. Without crossover and without an id value, every row becomes a new reader.
	 */
	protected boolean identifyUser(DataTextObjectWithDelimiter inp, ColumnPointer cp) {
		String externalId = null;
		String nachName = "";
		String vorName = "";
		Date gebDat = null;
		if (cp.colNachname > 0) {
			nachName = inp.getText(cp.colNachname);
			// dedicated format of SchildNRW
			int pos; 
			if (this instanceof SchildNRWImport && (pos = nachName.indexOf("#")) != -1) {
				nachName = nachName.substring(0, pos);
			}								
		}
		if (cp.colVorname > 0) {
			vorName = inp.getText(cp.colVorname);
		}
		if (cp.colGeburtsdatum > 0) {
			gebDat = inp.getDate(cp.colGeburtsdatum);
		}
		if (crossover) {
			return doLeser.loadByNameWithOrWithoutBirthday(nachName, vorName, gebDat);
		}
		else if (cp.colId > 0 && (externalId = inp.getText(cp.colId)).length() > 0) {
			return doLeser.loadByExternalId(externalId);
		} 
		return false;
	}


	/**
	 * Copies every mapped column of the current row into doLeser. Values are normalised on the
	 * way, and lookup rows (reader group, class, next class, branch, bilingual type, blocking,
	 * course) are created when missing so that the reader can refer to them by number or id.
	 * Lookups use the shared data objects one after another, and each reads the loaded identifier
	 * right after its load or save.
	 */
	protected void matchDataRow(DataTextObjectWithDelimiter inp, ColumnPointer cp) {
		if (cp.colInstitution > 0) {
			doLeser.setText("Institut", inp.getText(cp.colInstitution));
		}
		if (cp.colKuerzel > 0) {
			doLeser.setText("Kuerzel", inp.getText(cp.colKuerzel));
		}
		// A combined street-and-number column wins over separate street and house number columns,
		// which are joined with a space.
		if (cp.colStrNr > 0) {
			doLeser.setText("Strasse", inp.getText(cp.colStrNr));
		} else if (cp.colStrasse > 0) {
			String strasseNr = inp.getText(cp.colStrasse);
			if (cp.colHausnummer > 0) {
				strasseNr += " " + inp.getText(cp.colHausnummer);
			}
			doLeser.setText("Strasse", strasseNr);
		}
		// A combined column is split after five characters: the first five become the postcode and
		// the trimmed rest the town. Values of five characters or fewer are ignored, and separate
		// PLZ and Ort columns processed next overwrite both parts.
		if (cp.colPLZOrt > 0) {
			String plzOrt = inp.getText(cp.colPLZOrt);
			if (plzOrt.length() > 5) {
				doLeser.setText("PLZ", plzOrt.substring(0, 5));
				doLeser.setText("Ort", plzOrt.substring(5, plzOrt.length()).trim());
			}
		}
		if (cp.colPLZ > 0) {
			doLeser.setText("PLZ", inp.getText(cp.colPLZ));
		}
		if (cp.colOrt > 0) {
			if (cp.colOrtsteil > 0) {
				doLeser.setText("Ort", inp.getText(cp.colOrt) + " " + inp.getText(cp.colOrtsteil));
			} else {
				doLeser.setText("Ort", inp.getText(cp.colOrt));
			}
		}
		if (cp.colFon > 0) {
			doLeser.setText("FonPrivat", inp.getText(cp.colFon));
		}
		if (cp.colFax > 0) {
			doLeser.setText("FaxPrivat", inp.getText(cp.colFax));
		}
		if (cp.colEmail > 0) {
			doLeser.setText("emailPriv", inp.getText(cp.colEmail));
		}
		if (cp.colEmailGesch > 0) {
			doLeser.setText("emailGesch", inp.getText(cp.colEmailGesch));
		}
		// The guardian e-mail is always written, so a file without these columns clears any stored
		// value. Two addresses are joined with a comma only when both are non-empty.
		String erBeMail = "";
		if (cp.colErBeEmail > 0) {
			erBeMail = inp.getText(cp.colErBeEmail);
		}
		if (cp.colErBeEmail2 > 0) {
			if (!"".equals(erBeMail) && !"".equals(inp.getText(cp.colErBeEmail2))) {
				erBeMail += ",";
			}
			erBeMail += inp.getText(cp.colErBeEmail2);
		}
		doLeser.setText("ErBeEmail", erBeMail);
		if (cp.colGesc > 0) {
			// The value is upper-cased before mapping; unifySex compares letters
			// case-insensitively anyway, and unknown codes are stored in upper case.
			doLeser.setText("Geschlecht", unifySex(inp.getText(cp.colGesc).toUpperCase()));
		}
		if (cp.colLeserGruppe > 0) {
			String leserGruppe = inp.getText(cp.colLeserGruppe).trim();
			if (leserGruppe.length() > 0) {
				// An unknown reader group name is inserted as a new group, so the reader can
				// always reference a group number.
				if (!doLeserGru.loadByLeserGruBz(leserGruppe)) {
					doLeserGru.newRowWithNextIdentifierAllocation();
					doLeserGru.setText("LeserGruBz", leserGruppe);
					doLeserGru.save();
				}
				doLeser.setInt("LeserGruNi", doLeserGru.getIdentifyValueInt());
			}
		}
		if (cp.colKlasse > 0) {
			String klasse = inp.getText(cp.colKlasse).trim();
			if (klasse.length() > 0) {
				if (!doAuslGru.loadByAuslGruBz(klasse)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText("AuslGruBz", klasse);
					doAuslGru.save();
				}
				doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
			}
		}
		// The next-year class reuses doAuslGru and the same lookup-or-create step, storing its
		// number in FoAuslGrNi.
		if (cp.colFolgeklasse > 0) {
			String klasse = inp.getText(cp.colFolgeklasse).trim();
			if (klasse.length() > 0) {
				if (!doAuslGru.loadByAuslGruBz(klasse)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText("AuslGruBz", klasse);
					doAuslGru.save();
				}
				doLeser.setInt("FoAuslGrNi", doAuslGru.getIdentifyValueInt());
			}
		}		
		if (cp.colPasswort > 0) {
			// Passwords are stored only in the form returned by Crypt.encrypt.
			doLeser.setText("LsPasswort", Crypt.encrypt(inp.getText(cp.colPasswort)));
		}
		if (cp.colJahrgang > 0) {
			doLeser.setText("Jahrgang", inp.getText(cp.colJahrgang));
		}
		if (cp.colFolgejahrgang > 0) {
			doLeser.setText("FoJahrgang", inp.getText(cp.colFolgejahrgang));
		}				
		if (cp.colFremdsprache1 > 0) {
			doLeser.setText("FrSpra1Id", unifyLanguage(inp.getText(cp.colFremdsprache1)));
		}
		if (cp.colFremdsprache2 > 0) {
			doLeser.setText("FrSpra2Id", unifyLanguage(inp.getText(cp.colFremdsprache2)));
		}
		if (cp.colFremdsprache3 > 0) {
			doLeser.setText("FrSpra3Id", unifyLanguage(inp.getText(cp.colFremdsprache3)));
		}
		if (cp.colFremdsprache4 > 0) {
			doLeser.setText("FrSpra4Id", unifyLanguage(inp.getText(cp.colFremdsprache4)));
		}
		// Branch and bilingual ids are stored on the reader as text; a missing entry is created
		// with the id also used as its description.
		if (cp.colZweig > 0) {
			String zweigId = inp.getText(cp.colZweig);
			if (zweigId.length() > 0) {
				if (doZweig == null) {
					doZweig = new DoZweig();
				}
				if (!doZweig.load(zweigId)) {
					doZweig.newRowWithNextIdentifierAllocation();
					doZweig.setText("ZweigId", zweigId);
					doZweig.setText("ZweigBz", zweigId);
					doZweig.save();
				}
				doLeser.setText("ZweigId", zweigId);
			}
		}
		if (cp.colBilingual > 0) {
			String bilingId = inp.getText(cp.colBilingual);
			if (bilingId.length() > 0) {
				if (doBilingual == null) {
					doBilingual = new DoBilingual();
				}
				if (!doBilingual.load(bilingId)) {
					doBilingual.newRowWithNextIdentifierAllocation();
					doBilingual.setText(A.BILINGUAL_ID, bilingId);
					doBilingual.setText("BilingBz", bilingId);
					doBilingual.save();
				}
				doLeser.setText("BilingId", bilingId);
			}
		}
		if (cp.colReligion > 0) {
			doLeser.setText("ReligionId", unifyReligion(inp.getText(cp.colReligion)));
		}	
		if (cp.colErBeNanam > 0) {
			doLeser.setText("ErBeNanam", inp.getText(cp.colErBeNanam));
		}
		if (cp.colErBeVornam > 0) {
			doLeser.setText("ErBeVornam", inp.getText(cp.colErBeVornam));
		}
		if (cp.colErBeSex > 0) {
			if ("M".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "M");
			} else if ("W".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "W");
			} else if ("D".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "D");
			} else if ("männlich".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "M");
			} else if ("weiblich".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "W");
			} else if ("Vater".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "M");
			} else if ("Mutter".equalsIgnoreCase(inp.getText(cp.colErBeSex))) {
				doLeser.setText("ErBeSex", "W");
			}
		}
		// An empty blocking value resets the reader to blocking number 0 instead of leaving the
		// old value.
		if (cp.colSperrung > 0) {
			if (doSperrung == null) {
				doSperrung = new DoSperrung();
			}
			String sperrungBz = inp.getText(cp.colSperrung);
			if (sperrungBz.length() > 0) {
				if (!doSperrung.loadBySperrungBz(sperrungBz)) {
					doSperrung.newRowWithNextIdentifierAllocation();
					doSperrung.setText("SperrungBz", sperrungBz);
					doSperrung.save();
				}
				doLeser.setInt("SperrungNi", doSperrung.getIdentifyValueInt());
			} else {
				doLeser.setInt("SperrungNi", 0);
			}
		}
		if (cp.colAusweisId > 0) {
			String ausweisId = inp.getText(cp.colAusweisId);
			if (!"".equals(ausweisId)) {
				ausweisId = ausweisPrefix + ausweisId;
			}
			doLeser.setText("AusweisId", ausweisId);
		}
		if (cp.colAkademGrad > 0) {				
			doLeser.setText("AkademGrad", inp.getText(cp.colAkademGrad));
		}
		// When an official title is present, it is placed in front of the academic degree in the
		// same field, replacing the degree written just above.
		if (cp.colAmtsbezeichnung > 0) {
			if (!"".equals(inp.getText(cp.colAkademGrad))) {
				doLeser.setText("AkademGrad", inp.getText(cp.colAmtsbezeichnung) + " " + inp.getText(cp.colAkademGrad));
			}
			else {
				doLeser.setText("AkademGrad", inp.getText(cp.colAmtsbezeichnung));
			}
		}
		// Picture paths are built only when an image directory was given to importSchueler, and
		// are joined with the platform separator.
		if (cp.colImage > 0 && imageDirectory != null) {
			if (!"".equals(inp.getText(cp.colImage))) {
				doLeser.setText("Passbild", imageDirectory + File.separatorChar + inp.getText(cp.colImage));
			}
		}
		if (cp.colBuchsatz > 0) {
			try {
				// A non-numeric book set value is logged and leaves the stored value unchanged, so
				// the row is still imported.
				doLeser.setInt("Buchsatz", inp.getInt(cp.colBuchsatz));								
			} catch (NumberFormatException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}			
		// Course columns come only from columnsKurse. Each course is keyed by course code plus the
		// reader's year, read back from the row just filled, so Jahrgang must already be set
		// above. Missing courses are created, and a link is added only when it does not exist yet.
		if (cp.columnsKurse != null) {
			if (doKurse == null) {
				register(doKurse = new DoKurse(sessionResources));
				doKurse.setSilentUpdate(true);
			}
			if (doLeserKurse == null) {
				register(doLeserKurse = new DoLeserKurse(sessionResources));
				doLeserKurse.setSilentUpdate(true);
			}
			for (int colKurs : cp.columnsKurse) {
				if (colKurs > 0) {
					String kurs = inp.getText(colKurs);
					if (!"".equals(kurs)) {
						Logger.getInstance().debug(getClass(), "kurs = " + kurs);
						String jahrgang = doLeser.getWorkedOnText(A.JAHRGANG);
						if (!doKurse.load(new Identifier(new Object[] {kurs, jahrgang}))) {
							doKurse.newRow();
							doKurse.setText("KursKb", kurs);
							doKurse.setText("Jahrgang", jahrgang);
							doKurse.setText("KursBez", kurs);
							doKurse.save();
						}
						if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] {kurs, jahrgang}))) {
							doLeserKurse.link(doLeser.getIdentifier(), new Identifier(new Object[] {kurs, jahrgang}));
						}
					}
				}
			}
		}
	}


	/**
	 * maps the sex codes of the import file to M, W or D
	 */
	protected String unifySex(String importFileValue) {
		if ("3".equals(importFileValue)) {
			return "M";
		}
		else if ("4".equals(importFileValue)) {
			return "W";
		}
		else if ("m".equalsIgnoreCase(importFileValue)) {
			return "M";
		}
		else if ("w".equalsIgnoreCase(importFileValue)) {
			return "W";
		}
		else if ("d".equalsIgnoreCase(importFileValue)) {
			return "D";
		}
		else if ("männlich".equalsIgnoreCase(importFileValue)) {
			return "M";
		}
		else if ("weiblich".equalsIgnoreCase(importFileValue)) {
			return "W";
		}
		else if ("divers".equalsIgnoreCase(importFileValue)) {
			return "D";
		}
		return importFileValue;
	}

	
	/**
	 * different Systems identify the same language in very different ways.
	 * Let's give the one of us Name and the rest of the world just stuff ...
	 */
	protected String unifyLanguage(String languageFromImportFile) {
		if ("SPA".equalsIgnoreCase(languageFromImportFile)) {
			return "Spa";
		}
		else if (("Sps".equalsIgnoreCase(languageFromImportFile))) {
			return "Spa";
		}
		else if (("Sp".equalsIgnoreCase(languageFromImportFile))) {
			return "Spa";
		}
		else if ("ISP".equalsIgnoreCase(languageFromImportFile)) {
			return "ISP";
		}
		else if ("CH".equalsIgnoreCase(languageFromImportFile)) {
			return "Ch";
		}
		else if ("Englisch".equalsIgnoreCase(languageFromImportFile)) {
			return "E";
		}
		else if ("Französisch".equalsIgnoreCase(languageFromImportFile)) {
			return "F";
		}
		else if ("Latein".equalsIgnoreCase(languageFromImportFile)) {
			return "L";
		}
		else if ("Italienisch".equalsIgnoreCase(languageFromImportFile)) {
			return "I";
		}
		else if ("Spanisch".equalsIgnoreCase(languageFromImportFile)) {
			return "Spa";
		}
		else if ("EN".equalsIgnoreCase(languageFromImportFile)) {
			return "E";
		}				
		else if ("Russisch".equalsIgnoreCase(languageFromImportFile)) {
			return "RU";
		} else if ("Tsch".equalsIgnoreCase(languageFromImportFile)) { // Tschechisch
			return "TSC";
		}
		return languageFromImportFile;
	}


	/**
	 * Maps religion spellings to short codes, ignoring case, so "KATH", "katholisch" and "rk" all
	 * become "RK". "ohne Bekenntnis" becomes an empty string, and unknown values pass through
	 * unchanged.
	 */
	protected String unifyReligion(String religion) {
		if ("ev".equalsIgnoreCase(religion)) {
			return "EV";
		} else if ("rk".equalsIgnoreCase(religion)) {
			return "RK";
		} else if ("Eth".equalsIgnoreCase(religion)) {
			return "Eth";
		} else if ("Werte und Normen".equalsIgnoreCase(religion)) {
			return "Eth";
		} else if ("KATH".equalsIgnoreCase(religion)) {
			return "RK";
		} else if ("Katholischer Religionsunterricht".equalsIgnoreCase(religion)) {
			return "RK";
		} else if ("EVAN".equalsIgnoreCase(religion)) {
			return "EV";
		} else if ("Evangelischer Religionsunterricht".equalsIgnoreCase(religion)) {
			return "EV";
		} else if ("ISL".equalsIgnoreCase(religion)) {
			return "Isl";
		} else if ("isl.".equalsIgnoreCase(religion)) {
			return "Isl";
		} else if ("katholisch".equalsIgnoreCase(religion)) {
			return "RK";
		} else if ("evangelisch".equalsIgnoreCase(religion)) {
			return "EV";
		} else if ("RE/e".equalsIgnoreCase(religion)) {
			return "EV";
		} else if ("islamisch".equalsIgnoreCase(religion)) {
			return "Isl";
		} else if ("griechisch-orthodox".equalsIgnoreCase(religion)) {
			return "GO";
		} else if ("sonst. Orth.".equalsIgnoreCase(religion)) {
			return "SO";
		} else if ("ohne Bekenntnis".equalsIgnoreCase(religion)) {
			return "";
		}
		return religion;
	}


	/**
	 * A fixed group from setLeserGru replaces any group taken from the file before the row is
	 * saved. The identifier is recorded only after the save.
	 */
	protected void saveImportedLeser() {
		if (leserGruNi > 0) {
			doLeser.setInt("LeserGruNi", leserGruNi);
		}
		doLeser.save();
		importedIDs.add(doLeser.getIdentifier());
		++readerImportCounter;
	}

	/**
	 * determine which user of the old list DO needn't to be deleted because they have
	 * returns due.
	 */
	public void determineNotMatched(String deleteOption) {				
		Logger.getInstance().debug(getClass(), "determining not matched entries with option " + deleteOption + 
				", imported IDs size = " + importedIDs.size() + ", aliveConfirmer = " + aliveConfirmer);
		lastOption = deleteOption;
		toDeleteIds.clear();
		toDeleteInfo.clear();
		notToDeleteIds.clear();
		notToDeleteInfo.clear();
		if (!"K".equals(deleteOption) && (aliveConfirmer == null || aliveConfirmer.isToRun()) && importedIDs.size() > 0) {
			setStatusInformation("Ermittle ggf. zu entfernende Leser ...");			
			// Holding the reader object's lock keeps other users of the shared doLeser from moving
			// its query cursor while the whole result set is walked.
			synchronized (doLeser) {				
				WhereCondition wc = new WhereCondition(doLeser);
				if ("I".equals(deleteOption)) {
					wc.append("ExternId is not null and ExternId <> ''");
				}				
				switch (identifyType) {
					case IDENTIFIED_BY_AUSWEISID:
						wc.append("AusweisId is not null and AusweisId <> ''");
						break;
					case IDENTIFIED_BY_NAME:
						wc.append("Geboren is not null");
						break;
					case IDENTIFIED_BY_EXTERNAL_ID:
					default:
						//nothing to do here.
						break;
				}
				Logger.getInstance().debug(getClass(), "where condition = " + wc.toString());
				// Readers are read in name order, so the display lists come out sorted by surname
				// and then first name.
				doLeser.select("AkademGrad, Nachname, Vorname, AusweisId, Geboren, AuslGruNi", wc,
						"Nachname, Vorname");
				toDeleteInfo.add("Folgende Leser wurden nicht abgeglichen");
				toDeleteInfo.add("und haben auch keine Ausleihen mehr:");
				toDeleteInfo.add("");
				notToDeleteInfo.add("Folgende Leser wurden nicht abgeglichen,");
				notToDeleteInfo.add("haben aber noch Medien ausgeliehen.");
				// Imports of type SPlanImport get no question about moving return dates in their
				// info text.
				if (!(this instanceof SPlanImport)) {
					notToDeleteInfo.add("");
					notToDeleteInfo.add("Soll für deren ausgeliehene Medien");
					notToDeleteInfo.add("das Rückgabedatum auf gestern gesetzt werden?");
				}
				notToDeleteInfo.add("");
				while (doLeser.nextRow()) {
					// Only readers missing from importedIDs are reported; the class name is
					// appended when the reader has a class.
					if (!importedIDs.contains(doLeser.getIdentifier())) {
						String leserDesc = doLeser.getTitledFullName();
						if (doLeser.getInt("AuslGruNi") > 0) {
							leserDesc += ", " + doAuslGru.getAuslGruBz(doLeser);
						}
						// Readers whose deletion is allowed go to the delete list; the others,
						// described by the info text as still having loans, go to the list used by
						// resetReturnDate.
						if (doLeser.isDeletionAllowed(doLeser.getIdentifier())) {
							toDeleteIds.add(doLeser.getIdentifier());
							switch (identifyType) {
							case IDENTIFIED_BY_AUSWEISID:
								toDeleteInfo.add(leserDesc + " (" + doLeser.getText("AusweisId") + ")");								
								break;
							case IDENTIFIED_BY_NAME:
								toDeleteInfo.add(leserDesc + " (" + 
										new DateString(doLeser.getDate("Geboren")).getEditableDateStringShort() + ")");									
								break;
							case IDENTIFIED_BY_EXTERNAL_ID:
								if (doLeser.getText("AusweisId").length() > 0) {
									leserDesc += " (" +	doLeser.getText("AusweisId") + ")";
								}
								toDeleteInfo.add(leserDesc);
								break;
							}
						}
						else {
							notToDeleteIds.add(doLeser.getIdentifier());
							if (doLeser.getDate("Geboren") != null) {
								leserDesc += ", " +
									new DateString(doLeser.getDate("Geboren")).getEditableDateStringShort();
							}
							if (doLeser.getText("AusweisId").length() > 0) {
								leserDesc += " (" + doLeser.getText("AusweisId") + ")";
							}
							notToDeleteInfo.add(leserDesc);							
						}
					}
				}	
				doLeser.closeQuery();
			}
				
			Logger.getInstance().debug(getClass(), toDeleteIds.size() + " potential user to remove");
			Logger.getInstance().debug(getClass(), notToDeleteIds.size() + " potential user to reset");
			// The closing question is added only when a selection ran, so after option "K" the
			// delete info list stays empty.
			toDeleteInfo.add("");
			toDeleteInfo.add("Sollen diese Leser gelöscht werden?");
		}		
	}


	public String getLastOption() {
		return lastOption;
	}


	/**
	 * True only when this import saved readers and determineNotMatched found deletable unmatched
	 * ones.
	 */
	public boolean hasGotNotMatchedItemsToDelete() {
		if (importedIDs.size() > 0 && toDeleteIds.size() > 0) {
			return true;
		}
		return false;
	}
	
	
	public Vector<Identifier> getToDeleteIds() {
		return toDeleteIds;
	}	
	
	
	public Vector<String> getToDeleteInfo() {
		return toDeleteInfo;
	}	
	
	
	public boolean hasGotNotMatchedItemsNotToDelete() {
		if (notToDeleteIds.size() > 0) {
			return true;
		}
		return false;
	}
	
	
	public Vector<Identifier> getNotToDeleteIds() {
		return notToDeleteIds;
	}	
	
	
	public Vector<String> getNotToDeleteInfo() {
		return notToDeleteInfo;
	}
	

	/**
	 * Deletes every reader currently in the delete list and reports a running count. The list
	 * itself is not cleared here.
	 */
	public void deleteNotMatched() {
		Iterator<Identifier> iterator = toDeleteIds.iterator();
		int delCount = 0;
		while (iterator.hasNext()) {
			doLeser.delete(iterator.next());
			setStatusInformation(sessionResources.getAppResStr("geloescht") + ": "
					+ ++delCount);
		}
	}
	
	
	/**
	 * Moves the return date of each loan of the kept unmatched readers back to yesterday, when
	 * that date is later than yesterday. Loans already due by then are left alone.
	 */
	public void resetReturnDate() {
		if (doAusl == null) {
			doAusl = new DoAusl();
		}
		doAusl.setSilentUpdate(true);
		// yesterday
		Date returnDate = new Date(System.currentTimeMillis() - 86400000L);
		int counter = 0;
		for (Identifier identifier : notToDeleteIds) {						
			doAusl.select("*", "LeserNi = " + identifier.getIntIdentifier());
			while (doAusl.nextRow()) {
				Date currentReturnDate = doAusl.getDate("Rueckgabe");
				if (currentReturnDate.getTime() > returnDate.getTime()) {
					doAusl.setDate("Rueckgabe", returnDate);
					doAusl.save();
					setStatusInformation("zurückgesetzt: " + ++counter);			
				}									
			}
			doAusl.closeQuery();
		}
	}
	

	/**
	 * Moves a reader into the "former" variant of its class group, for example from "5a" to
	 * "5a_ehemalige", creating that group when needed. Returns true only when the reader was
	 * moved; readers without a class, or already in a group ending in the suffix, are left
	 * unchanged and give false.
	 */
	public boolean shiftToFormer(Identifier id) {
		boolean result = false;
		doLeser.load(id);
		if (doLeser.getInt(A.AUSLGRUNI) > 0) {
			doAuslGru.load(doLeser.getInt(A.AUSLGRUNI));
			String auslGruBz = doAuslGru.getText(A.AUSLGRUBZ);
			if (!auslGruBz.endsWith("_ehemalige")) {
				auslGruBz += "_ehemalige";
				if (!doAuslGru.loadByAuslGruBz(auslGruBz)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText(A.AUSLGRUBZ, auslGruBz);
					doAuslGru.save();
				}
				result =  true;
				doLeser.setInt(A.AUSLGRUNI, doAuslGru.getIdentifyValueInt());
				doLeser.save();
			}
		}		
		return result;
	}
	
	/**
	 * Summary text built from readerImportCounter and a localized label, with an evaluation marker
	 * when running in evaluation mode.
	 */
	public String getImportInformation() {
		String info = readerImportCounter + " " + sessionResources.getAppResStr("Schueler_importiert") + ".";
		if (Global.isEvaluation()) {
			info += " (Evaluation)";
		}				
		return info;
	}
	
	/**
	 * Minimal per-row snapshot returned by getBaseLeser; fields not found in the file stay empty,
	 * and the birthday stays null.
	 */
	public class BaseLeser {
		public String nachName = "";
		public String vorName = "";
		public Date gebDat = null;
		public String externalId = "";
		public String AusleihGruBz = "";
	}
	
	/**
	 * provide some basic data of each reader of the import file.
	 */
	public Vector<BaseLeser> getBaseLeser(String filePath) throws NoDataFoundException {
		Vector<BaseLeser>leser = new Vector<>();
		ColumnPointer cpInternal = null;
		DataTextObjectWithDelimiter inpInternal = null;
		Logger.getInstance().debug(getClass(), "begin comparison using file " + filePath);
		TextFile inputFile = new TextFile(filePath);
		String line = "";
		if (inputFile.nextLine()) {
			line = inputFile.getLine();
		}
		char delimiter = guessDelimiter(line);
		inputFile.close();
		Logger.getInstance().debug(getClass(), "using delimiter " + delimiter);
		inpInternal = new DataTextObjectWithDelimiter(filePath, delimiter, schuelerEncoding, true);
		cpInternal = getColumnPointer(inpInternal);
		// Rejects the file exactly as the import does when neither name column exists.
		if (cpInternal.colNachname == 0 && cpInternal.colVorname == 0) {
			cpInternal = null;
			inpInternal = null;
			throw new NoDataFoundException(this, getMessage(getSchuelerMandatory()));
		}					
		while (inpInternal.nextRow()) {
			BaseLeser baseLeser = new BaseLeser();			
			if (cpInternal.colId > 0) {
				if (inpInternal.getText(cpInternal.colId).length() > 0) {
					baseLeser.externalId = inpInternal.getText(cpInternal.colId);
				}
			}
			if (cpInternal.colNachname > 0) {
				baseLeser.nachName = inpInternal.getText(cpInternal.colNachname);
				// dedicated format of SchildNRW
				int pos; 
				if (this instanceof SchildNRWImport && (pos = baseLeser.nachName.indexOf("#")) != -1) {
					baseLeser.nachName = baseLeser.nachName.substring(0, pos);
				}								
			}
			if (cpInternal.colVorname > 0) {
				baseLeser.vorName = inpInternal.getText(cpInternal.colVorname);
			}
			if (cpInternal.colGeburtsdatum > 0) {
				baseLeser.gebDat = inpInternal.getDate(cpInternal.colGeburtsdatum);
			}
			if (cpInternal.colKlasse > 0) {					
				String klasse = inpInternal.getText(cpInternal.colKlasse).trim();
				if (klasse.length() > 0 ) {
					baseLeser.AusleihGruBz = klasse;				
				}	
			}
			leser.add(baseLeser);								
		}	
		inpInternal.close();
		return leser;
	}
	

	/**
	 * Holds the 1-based position of each recognised column for one file, where 0 means the column
	 * is absent. Every check in this class tests for a value greater than zero before reading.
	 */
	protected static class ColumnPointer {

		int colId = 0;
		/**
		 * Has no initializer, but as an int field it still starts at 0, meaning "not present".
		 */
		int colAusweisId;
		int colInstitution = 0;
		int colNachname = 0;
		int colVorname = 0;
		int colPLZ = 0;
		int colOrt = 0;
		int colOrtsteil = 0;
		int colPLZOrt = 0;
		int colStrNr = 0;
		int colStrasse = 0;
		int colHausnummer = 0;
		int colFon = 0;
		int colFax = 0;
		int colEmail = 0;
		int colEmailGesch = 0;
		int colErBeEmail = 0;
		int colErBeEmail2 = 0;
		int colGesc = 0;
		int colGeburtsdatum = 0;
		int colPasswort = 0;
		int colLeserGruppe = 0;
		int colKlasse = 0;
		int colJahrgang = 0;
		int colFremdsprache1 = 0;
		int colFremdsprache2 = 0;
		int colFremdsprache3 = 0;
		int colFremdsprache4 = 0;
		int colReligion = 0;
		int colErBeNanam = 0;
		int colErBeVornam = 0;
		int colErBeSex = 0;
		int colZweig = 0;
		int colBilingual = 0;
		int colSperrung = 0;
		int colAkademGrad = 0;
		int colAmtsbezeichnung = 0;
		int colKurs = 0;
		int colKuerzel = 0;
		int colImage = 0;
		int colFolgeklasse = 0;
		int colFolgejahrgang = 0;
		int colBuchsatz = 0;
		/**
		 * Optional list of course columns read by matchDataRow; when null, course handling is
		 * skipped entirely, and entries of 0 or less are ignored.
		 */
		int[] columnsKurse;
	}	
}

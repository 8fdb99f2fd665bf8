/*
 * Imports three kinds of delimited text export: pupil master data into the inherited doLeser
 * record, courses into DoKurse, and pupil-to-course assignments into DoLeserKurse. Each kind has
 * check methods that test the header for required columns and return an error message, or null
 * when the header passes. The path-based checks also store the value checkFile returns in an
 * encoding field, which the matching path-based import passes as charset when it reopens the file.
 * Each import guesses the delimiter, maps header names to 1-based column indexes, then walks the
 * data rows until input ends or aliveConfirmer says to stop.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;

import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class WinSCHOOLImport extends LeserImport {

    /**
     * Header names the pupil check requires, in two inner arrays; the same array also builds the
     * error message when neither a surname nor a first-name column is found.
     */
    private static String[][] schuelerMandatory = {{"Nr", "Name", "Vorname"}, {"S_DNr"}};

    /**
     * Required headers for the course file check; also handed to the exception when the course
     * import finds no Kürzel or no Jahrgang column.
     */
    private static String[] kurseMandatory = {"Fach", "Kürzel"};

    /**
     * Required headers for the assignment file, the pupil id column and the course abbreviation
     * column; importKurszuordnung reads the same two names.
     */
    private static String[] kursZuordnungMandatory = {"KN_DNr1", "KT_Kurz"};

    public WinSCHOOLImport(DesktopExtendedSessionResources esd) {
        super(esd);
        // Registers ';' and ',' as the preferred delimiters for the inherited guessDelimiter calls
        // made by the imports below.
        setPreferredDelimiter(new char[]{';', ','});
    }

    @Override
    protected String[][] getSchuelerMandatory() {
        return schuelerMandatory;
    }

    /** Returns null if the file contains the mandatory columns, otherwise the error message. */
    @Override
    public String checkSchuelerFile(BufferedReader bure) {
        // checkFile signals missing headers by throwing NoDataFoundException, and its message
        // becomes the return value, so null means the header passed.
        String result = null;
        try {
            // Unlike the path variant, nothing is stored here, so a later importSchueler(String)
            // gets no encoding from this check.
            checkFile(bure, schuelerMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    public String checkKurseFile(BufferedReader bure) {
        String result = null;
        try {
            checkFile(bure, kurseMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    public String checkKursZuordnungFile(BufferedReader bure) {
        String result = null;
        try {
            checkFile(bure, kursZuordnungMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    public String checkSchuelerFile(String filePath) {
        String result = null;
        try {
            // The value from checkFile is kept in schuelerEncoding, which importSchueler(String)
            // passes when it reopens the file, so this check decides the charset of that later
            // import.
            schuelerEncoding = checkFile(filePath, schuelerMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    public String checkKurseFile(String filePath) {
        String result = null;
        try {
            // Stores kursEncoding, the charset used by the private path-based importKurse.
            kursEncoding = checkFile(filePath, kurseMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    public String checkKursZuordnungFile(String filePath) {
        String result = null;
        try {
            // Stores kursZOEncoding, the charset used by the private path-based
            // importKurszuordnung.
            kursZOEncoding = checkFile(filePath, kursZuordnungMandatory);
        } catch (NoDataFoundException e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Courses are imported before assignments; a NoDataFoundException from the course file
     * propagates, and the assignment file is then not read.
     */
    public void importKurse(String kurseFilePath, String kurszuordnungFilePath) throws CSVImport.NoDataFoundException {
        importKurse(kurseFilePath);
        importKurszuordnung(kurszuordnungFilePath);
    }

    public void importSchueler(BufferedReader bure, boolean useId)
            throws CSVImport.NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        // No charset is passed on this path, because the reader already delivers decoded
        // characters.
        importSchueler(new DataTextObjectWithDelimiter(bure, delimiter), useId);
    }

    @Override
    public void importSchueler(String filePath, boolean useId) throws CSVImport.NoDataFoundException {
        // The first line is read through a separate TextFile only to guess the delimiter. That
        // handle is then closed and the file reopened with schuelerEncoding, so parsing starts
        // again at the header row. An empty file gives an empty line for the guess.
        TextFile inputFile = new TextFile(filePath);
        String line = "";
        if (inputFile.nextLine()) {
            line = inputFile.getLine();
        }
        char delimiter = guessDelimiter(line);
        inputFile.close();
        DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, schuelerEncoding);

        importSchueler(inp, useId);
        inp.close();

    }

    @Override
    protected void importSchueler(DataTextObjectWithDelimiter inp, boolean useId) throws CSVImport.NoDataFoundException {
        // Column indexes are 1-based, and 0 means the header was not found; for every row, the
        // matching field is then left as it is.
        int colId = 0;
        int colNachname = 0;
        int colVorname = 0;
        int colPLZ = 0;
        int colOrt = 0;
        int colStr = 0;
        int colFon = 0;
        int colFax = 0;
        int colEmail = 0;
        int colGesc = 0;
        int colGeburtsdatum = 0;
        int colKlasse = 0;
        int colJahrgang = 0;
        int colReligion = 0;
        int colErBeNanam = 0;
        int colErBeVornam = 0;
        int colErBeSex = 0;

        int columnIndex = 0;

        inp.nextRow(); // header row
        String headerField;
        // The non-short-circuit | evaluates both sides on every pass, so headerField is read and
        // columnIndex advanced even while columnIndex < maxColCheck. Scanning therefore covers at
        // least maxColCheck columns, even across blank headers, and afterwards stops at the first
        // empty header. Several names map to one field, and a later column wins: "Name" in column
        // 2 and "S_Name" in column 5 leave colNachname at 5.
        while ((columnIndex < maxColCheck) | ((headerField = inp.getText(++columnIndex)).length() > 0)) {
            if (headerField.equalsIgnoreCase("S_Name")) {
                colNachname = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_Vor")) {
                colVorname = columnIndex;

            } else if (headerField.equalsIgnoreCase("Name")) {
                colNachname = columnIndex;
            } else if (headerField.equalsIgnoreCase("Vorname")) {
                colVorname = columnIndex;

            } else if (headerField.equalsIgnoreCase("Geburtsdatum")) {
                colGeburtsdatum = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_Str")) {
                colStr = columnIndex;
            } else if (headerField.equalsIgnoreCase("Strasse")) {
                colStr = columnIndex;
            } else if (headerField.equalsIgnoreCase("Straße")) {
                colStr = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_PLZ")) {
                colPLZ = columnIndex;
            } else if (headerField.equalsIgnoreCase("PLZ")) {
                colPLZ = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_Ort")) {
                colOrt = columnIndex;
            } else if (headerField.equalsIgnoreCase("Ort")) {
                colOrt = columnIndex;
            } else if (headerField.equalsIgnoreCase("OrtAbk")) {
                colOrt = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_Tel")) {
                colFon = columnIndex;
            } else if (headerField.equalsIgnoreCase("Telefon")) {
                colFon = columnIndex;
            } else if (headerField.equalsIgnoreCase("Fax")) {
                colFax = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_Email")) {
                colEmail = columnIndex;
            } else if (headerField.equalsIgnoreCase("EMail")) {
                colEmail = columnIndex;

            } else if (headerField.equalsIgnoreCase("S_Gesch")) {
                colGesc = columnIndex;
            } else if (headerField.equalsIgnoreCase("Geschlecht")) {
                colGesc = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_K")) {
                colKlasse = columnIndex;
            } else if (headerField.equalsIgnoreCase("Klasse")) {
                colKlasse = columnIndex;
            } else if (headerField.equalsIgnoreCase("K_KlSt")) {
                colJahrgang = columnIndex;
            } else if (headerField.equalsIgnoreCase("Klassenstu")) {
                colJahrgang = columnIndex;
            } else if (headerField.equalsIgnoreCase("Jahrgang")) {
                colJahrgang = columnIndex;

            } else if (headerField.equalsIgnoreCase("Konfession")) {
                colReligion = columnIndex;
            } else if (headerField.equalsIgnoreCase("Religionst")) {
                colReligion = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_ReTeI")) {
                colReligion = columnIndex;

            } else if (headerField.equalsIgnoreCase("S_GDat")) {
                colGeburtsdatum = columnIndex;

            } else if (headerField.equalsIgnoreCase("Nr")) { // unique id from WinSchool
                colId = columnIndex;
            } else if (headerField.equalsIgnoreCase("S_DNr")) { // unique id from WinSchool
                colId = columnIndex;
            
            } else if (headerField.equalsIgnoreCase("E_Name")) {
                colErBeNanam = columnIndex;
            } else if (headerField.equalsIgnoreCase("E_Vor")) {
                colErBeVornam = columnIndex;
            } else if (headerField.equalsIgnoreCase("Ename")) {
                colErBeNanam = columnIndex;
            } else if (headerField.equalsIgnoreCase("Evorname")) {
                colErBeVornam = columnIndex;
            } else if (headerField.equalsIgnoreCase("Egeschlecht")) {
                colErBeSex = columnIndex;
            } else if (headerField.equalsIgnoreCase("Art")) { // WinSCHOOL-Schüler summarisch
                colErBeSex = columnIndex;
            } else if (headerField.equalsIgnoreCase("E_Art")) { // WinSCHOOL-Schüler summarisch
                colErBeSex = columnIndex;
            }
        }

        // The import aborts only when both name columns are missing; a file with just Vorname or
        // just Name is accepted.
        if (colNachname == 0 && colVorname == 0) {
            throw new CSVImport.NoDataFoundException(this, getMessage(schuelerMandatory));
        }

        /* process imported rows */
        while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
            String nachName = "";
            String vorName = "";
            java.sql.Date gebDat = null;

            if (colNachname > 0) {
                nachName = inp.getText(colNachname);
            }
            if (colVorname > 0) {
                vorName = inp.getText(colVorname);
            }
            if (colGeburtsdatum > 0) {
                gebDat = inp.getDate(colGeburtsdatum);
            }
            // Rows whose two names are both blank are skipped before any record is loaded or
            // written.
            if (nachName.length() == 0 && vorName.length() == 0) {
                continue;
            }

            String externalId = inp.getText(colId);
            // A known external id reloads that record so it is updated; an unknown id starts a new
            // record with a newly allocated identifier.
            if (colId > 0 && externalId.length() > 0) {
                if (!doLeser.loadByExternalId(externalId)) {
                    doLeser.newRowWithNextIdentifierAllocation();
                }
            }

            // The surname serves as status text, giving one status update per accepted row.
            if (colNachname > 0) {
                doLeser.setText("Nachname", nachName);
                setStatusInformation(nachName);
            }
            if (colVorname > 0) {
                doLeser.setText("Vorname", vorName);
            }

            if (gebDat != null) {
                doLeser.setDate("Geboren", gebDat);
            }
            if (colStr > 0) {
                doLeser.setText("Strasse", inp.getText(colStr));
            }
            if (colPLZ > 0) {
                doLeser.setText("PLZ", inp.getText(colPLZ));
            }
            if (colOrt > 0) {
                doLeser.setText("Ort", inp.getText(colOrt));
            }
            if (colFon > 0) {
                doLeser.setText("FonPrivat", inp.getText(colFon));
            }
            if (colFax > 0) {
                doLeser.setText("FaxPrivat", inp.getText(colFax));
            }
            if (colEmail > 0) {
                doLeser.setText("emailPriv", inp.getText(colEmail));
            }
            if (colGesc > 0) {
                // The value is uppercased before the checks, and the word checks ignore case, so
                // they still match. Unmatched values are stored uppercased, e.g. "w" becomes "W".
                // The codes 3 and 4 map to M and W.
                String geschlecht = inp.getText(colGesc).toUpperCase();
                if ("3".equals(geschlecht)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("Geschlecht", "M");
                } else if ("4".equals(geschlecht)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("Geschlecht", "W");
                } else if ("männlich".equalsIgnoreCase(geschlecht)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("Geschlecht", "M");
                } else if ("weiblich".equalsIgnoreCase(geschlecht)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("Geschlecht", "W");
                } else {
                    doLeser.setText("Geschlecht", geschlecht);
                }
            }
            if (colKlasse > 0) {
                String klasse = inp.getText(colKlasse).trim();
                if (klasse.length() > 0) {
                    // Classes are looked up by name and are created and saved the first time they
                    // appear, so ten pupils in "5a" share one entry. The pupil then stores that
                    // entry's identifier in AuslGruNi, and a blank class leaves AuslGruNi
                    // unchanged.
                    if (!doAuslGru.loadByAuslGruBz(klasse)) {
                        doAuslGru.newRowWithNextIdentifierAllocation();
                        doAuslGru.setText("AuslGruBz", klasse);
                        doAuslGru.save();
                    }
                    doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
                }
            }
            if (colJahrgang > 0) {
                doLeser.setText("Jahrgang", inp.getText(colJahrgang));                             
            }
            if (colReligion > 0) {
                // Trimmed and uppercased, so "ev " and "Ev" both give EV. The codes 1, 2 and 3 map
                // to EV, RK and Eth, and any other value, blank included, clears ReligionId.
                String religion = inp.getText(colReligion).trim().toUpperCase();
                if ("RK".equals(religion)) {
                    doLeser.setText("ReligionId", "RK");
                } else if ("EV".equals(religion)) {
                    doLeser.setText("ReligionId", "EV");
                } else if ("ETH".equals(religion)) {
                    doLeser.setText("ReligionId", "Eth");
                } else if ("1".equals(religion)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("ReligionId", "EV");
                } else if ("2".equals(religion)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("ReligionId", "RK");
                } else if ("3".equals(religion)) { // WinSCHOOL-Schüler summarisch
                    doLeser.setText("ReligionId", "Eth");
                } else {
                    doLeser.setText("ReligionId", "");
                }
            }

            if (colErBeNanam > 0) { // WinSCHOOL-Schüler summarisch
                doLeser.setText("ErBeNanam", inp.getText(colErBeNanam));
            }
            if (colErBeVornam > 0) { // WinSCHOOL-Schüler summarisch
                doLeser.setText("ErBeVornam", inp.getText(colErBeVornam));
            }
            // Values other than the four words leave ErBeSex unchanged, so an existing value
            // survives an unrecognised entry.
            if (colErBeSex > 0) { // WinSCHOOL-Schüler summarisch
                if ("männlich".equalsIgnoreCase(inp.getText(colErBeSex))) {
                    doLeser.setText("ErBeSex", "M");
                } else if ("weiblich".equalsIgnoreCase(inp.getText(colErBeSex))) {
                    doLeser.setText("ErBeSex", "W");
                } else if ("Vater".equalsIgnoreCase(inp.getText(colErBeSex))) {
                    doLeser.setText("ErBeSex", "M");
                } else if ("Mutter".equalsIgnoreCase(inp.getText(colErBeSex))) {
                    doLeser.setText("ErBeSex", "W");
                }
            }

            /* optional external id; without it the class name is stored */
            if (colId > 0) {
                doLeser.setText("ExternId", inp.getText(colId)); // WinSCHOOL-Schüler summarisch
                // useId also copies the same id into AusweisId.
                if (useId) {
                    doLeser.setText("AusweisId", inp.getText(colId));
                }
            } else {
                // getSimpleName returns the runtime class name, so a subclass would store its own
                // name here.
                doLeser.setText("ExternId", this.getClass().getSimpleName());
            }
            // Runs once per accepted row, after all mapped fields have been set.
            saveImportedLeser();
        }
    }

    /* Imports courses; the header row has to contain "Kürzel" and "Jahrgang" (or "AbiJahrgang"). */
    public void importKurse(BufferedReader bure) throws CSVImport.NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurse(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    /**
     * Uses the same delimiter probe as importSchueler(String), but reopens the file with
     * kursEncoding from checkKurseFile(String).
     */
    private void importKurse(String filePath) throws CSVImport.NoDataFoundException {
        TextFile inputFile = new TextFile(filePath);
        String line = "";
        if (inputFile.nextLine()) {
            line = inputFile.getLine();
        }
        char delimiter = guessDelimiter(line);
        inputFile.close();
        DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, kursEncoding);
        importKurse(inp);
        inp.close();
    }

    private void importKurse(DataTextObjectWithDelimiter inp) throws CSVImport.NoDataFoundException {
        int colKurs = 0;
        int colJahrgang = 0;
        int colFach = 0;
        int colKursart = 0;
        int colKursbezeichnung = 0;
        // One DoKurse object is reused for every row, and each row either loads the existing
        // course or starts a new one.
        DoKurse doKurse = new DoKurse();
        doKurse.setSilentUpdate(true);


        int columnIndex = 0;
        inp.nextRow();  // header row
        String headerField;
        while ((columnIndex < maxColCheck) | ((headerField = inp.getText(++columnIndex)).length() > 0)) {
            if (headerField.equalsIgnoreCase("Kürzel")) {
                colKurs = columnIndex;
            } else if (headerField.equalsIgnoreCase("Jahrgang")) {
                colJahrgang = columnIndex;
            } else if (headerField.equalsIgnoreCase("AbiJahrgang") && colJahrgang == 0) {
                colJahrgang = columnIndex;

            } else if (headerField.equalsIgnoreCase("Fach")) {
                colFach = columnIndex;
            } else if (headerField.equalsIgnoreCase("Kursart")) {
                colKursart = columnIndex;
            } else if (headerField.equalsIgnoreCase("Bezeichnung")) {
                colKursbezeichnung = columnIndex;
            }
        }

        // The abbreviation and year columns are both needed to build the course key; if either is
        // missing, no data row is read.
        if (colKurs != 0 && colJahrgang != 0) {
            while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
                // The key is the hashed form from getUniqueString, which importKurszuordnung also
                // builds, so both files give the same key for the same raw abbreviation.
                String kursKb = getUniqueString(inp.getText(colKurs));
                setStatusInformation("Kurs " + kursKb);
                String jahrgang = inp.getText(colJahrgang);
                // Courses are keyed by abbreviation and year together, so one abbreviation in two
                // years gives two courses; an existing course is updated in place.
                if (!doKurse.load(kursKb, jahrgang)) {
                    doKurse.newRow();
                    doKurse.setText("KursKb", kursKb);
                    doKurse.setText("Jahrgang", jahrgang);
                }
                // A blank or missing Bezeichnung falls back to the raw, untrimmed abbreviation,
                // not the hashed key.
                if (colKursbezeichnung > 0 && inp.getText(colKursbezeichnung).trim().length() > 0) {
                    doKurse.setText("KursBez", inp.getText(colKursbezeichnung).trim());
                } else {
                    doKurse.setText("KursBez", inp.getText(colKurs));
                }
                if (colFach > 0) {
                    doKurse.setText("Fach", inp.getText(colFach).trim());
                }
                if (colKursart > 0) {
                    doKurse.setText("Kursart", inp.getText(colKursart).trim());
                }
                doKurse.save();
            }
        } else {
            throw new NoDataFoundException(this, kurseMandatory);
        }
    }

    /* Imports the assignment of pupils to courses; the header row has to contain "KN_DNr1" and "KT_Kurz". */
    public void importKurszuordnung(BufferedReader bure) throws CSVImport.NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurszuordnung(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    private void importKurszuordnung(String filePath) throws CSVImport.NoDataFoundException {
        TextFile inputFile = new TextFile(filePath);
        String line = "";
        if (inputFile.nextLine()) {
            line = inputFile.getLine();
        }
        char delimiter = guessDelimiter(line);
        inputFile.close();
        DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, kursZOEncoding);
        importKurszuordnung(inp);
        inp.close();
    }

    private void importKurszuordnung(DataTextObjectWithDelimiter inp) throws CSVImport.NoDataFoundException {
        int colId = 0;
        int colKurs = 0;
        DoLeser doLeser = new DoLeser();
        DoLeserKurse doLeserKurse = new DoLeserKurse();
        doLeserKurse.setSilentUpdate(true);
        // All existing pupil-course links are removed first, so after the run only the links from
        // this file's rows remain.
        doLeserKurse.unlinkAllCompletely();


        int columnIndex = 0;
        inp.nextRow(); // header row
        String headerField;
        while ((columnIndex < maxColCheck) | ((headerField = inp.getText(++columnIndex)).length() > 0)) {
            if (headerField.equalsIgnoreCase("KN_DNr1")) {
                colId = columnIndex;
            } else if (headerField.equalsIgnoreCase("KT_Kurz")) {
                colKurs = columnIndex;
            }
        }

        if (colId != 0 && colKurs != 0) {
            while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
                // Pupils are found through loadByExternalId, the lookup the pupil import uses with
                // its Nr or S_DNr value. The course key pairs the hashed abbreviation with the
                // pupil's stored Jahrgang, not with a year from this file.
                String id = inp.getText(colId);

                String kursKb = getUniqueString(inp.getText(colKurs));
                if (doLeser.loadByExternalId(id)) {
                    setStatusInformation("Kurse von " + doLeser.getText("Nachname"));
                    // The isLinked check stops repeated rows from linking the same pupil and
                    // course twice.
                    if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[]{kursKb, doLeser.getText("Jahrgang")}))) {
                        doLeserKurse.link(doLeser.getIdentifier(), new Identifier(new Object[]{kursKb, doLeser.getText("Jahrgang")}));
                    }
                } else {
                    // Rows whose pupil id is unknown are only logged, and the import continues
                    // with the next row.
                    Logger.getInstance().warn(this.getClass(), "Leistungsdaten ohne Schülerstamm");
                }
            }
        } else {
            throw new NoDataFoundException(this, kursZuordnungMandatory);
        }
    }

    /**
     * Trims the value, appends "~" and the String hashCode, and cuts the result to 20 characters.
     * Example: "M1" has hashCode 77*31+49 = 2436, giving "M1~2436". A trimmed value of 19 or more
     * characters loses the whole suffix and keeps just its first 20 characters; a negative hash
     * adds a minus sign.
     */
    private String getUniqueString(String value) {
        String result = value.trim();
        result += "~" + result.hashCode(); // append the hash code to make the abbreviation unique
        if (result.length() > 20) {
            result = result.substring(0, 20);
        }
        return result;
    }
}

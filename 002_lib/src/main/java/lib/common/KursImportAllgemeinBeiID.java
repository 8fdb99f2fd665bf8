/*
 * Imports courses and student-course links from delimited text files, identifying students by an
 * external ID instead of their names. Course rows carry their own year group, and each link uses
 * the year group stored on the student. The two-path importKurse runs the course import before the
 * assignment import. The path-based imports reopen files with the encodings recorded earlier by
 * the check methods, so those should run first.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;

import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class KursImportAllgemeinBeiID extends LeserImport {

    /**
     * Required headers; NoDataFoundException receives the matching list when one is absent.
     */
    static private String[] kurseMandatory = { "Kuerzel", "Jahrgang" };
    static private String[] kursZuordnungMandatory = { "SchuelerID", "Kuerzel" };

    public KursImportAllgemeinBeiID(DesktopExtendedSessionResources esd) {
        super(esd);
        setPreferredDelimiter(new char[] { ';', '|', ',' });
    }

    /**
     * Null means the header is valid; otherwise the exception message is returned.
     */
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

    /**
     * Also stores the detected encoding in kursEncoding for the later path-based course import.
     */
    public String checkKurseFile(String filePath, String charsetName) {
        String result = null;
        try {
            kursEncoding = checkFile(filePath, kurseMandatory, charsetName);
        } catch (NoDataFoundException e) {

            result = e.getMessage();
        }
        return result;
    }

    /**
     * Stores the detected encoding in kursZOEncoding, which importKurszuordnung(String) reads.
     */
    public String checkKursZuordnungFile(String filePath, String charsetName) {
        String result = null;
        try {
            kursZOEncoding = checkFile(filePath, kursZuordnungMandatory, charsetName);
        } catch (NoDataFoundException e) {

            result = e.getMessage();
        }
        return result;
    }

    public void importKurse(String kurseFilePath, String kurszuordnungFilePath) throws NoDataFoundException {
        // erst Kurse anlegen
        importKurse(kurseFilePath);
        // dann Kurs-Schüler-Beziehungen herstellen
        importKurszuordnung(kurszuordnungFilePath);
    }

    /**
     * Only Nachname and Vorname are mapped here; every other header goes to the inherited mapping.
     */
    protected void setColumnIndex(String columnName, int columnIndex, ColumnPointer cp) {
        if (columnName.equalsIgnoreCase("Nachname")) {
            cp.colNachname = columnIndex;
        } else if (columnName.equalsIgnoreCase("Vorname")) {
            cp.colVorname = columnIndex;
        } else {
            super.setColumnIndex(columnName, columnIndex, cp);
        }
    }

    public void importKurse(BufferedReader bure) throws NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurse(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    /**
     * Import KURSE
     */
    private void importKurse(String filePath) throws NoDataFoundException {
        // The first line is read only to guess the delimiter, then the file is reopened with that
        // delimiter and kursEncoding.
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

    /**
     * A course is keyed by Kuerzel plus the row's own Jahrgang; for example, a row with Kuerzel M1
     * and Jahrgang 7 loads or creates identifier (M1, 7).
     */
    private void importKurse(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
        int colKursKb = 0;
        int colKursBez = 0;
        int colJahrgang = 0;
        int colFach = 0;

        DoKurse doKurse = new DoKurse();
        doKurse.setSilentUpdate(true);

        inp.nextRow();
        String s;
        int columnIndex = 0;
        // Because | does not short-circuit, every pass reads the next 1-based header cell;
        // scanning runs through at least maxColCheck columns, then stops at the first empty cell,
        // leaving 0 for headers not found.
        while (columnIndex < maxColCheck | (s = inp.getText(++columnIndex)).length() > 0) {
            if (s.equalsIgnoreCase("Kuerzel")) {
                colKursKb = columnIndex;
            } else if (s.equalsIgnoreCase("Bezeichnung")) {
                colKursBez = columnIndex;
            } else if (s.equalsIgnoreCase("Jahrgang")) {
                colJahrgang = columnIndex;
            } else if (s.equalsIgnoreCase("Fach")) {
                colFach = columnIndex;
            }
        }

        // Bezeichnung and Fach are optional headers.
        if (colKursKb == 0 || colJahrgang == 0) {
            throw new NoDataFoundException(this, kurseMandatory);
        }

        String kursKb;
        String jahrgang;
        while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
            kursKb = inp.getText(colKursKb).trim();
            setStatusInformation("Kurs " + kursKb);
            jahrgang = inp.getText(colJahrgang);
            // A new course takes its description from Bezeichnung, while an existing one keeps its
            // description.
            if (!doKurse.load(new Identifier(kursKb, jahrgang))) {
                doKurse.newRow();
                doKurse.setText("KursKb", kursKb);
                doKurse.setText("Jahrgang", jahrgang);
                doKurse.setText("KursBez", inp.getText(colKursBez).trim());
            }
            // The subject is overwritten on new and existing courses whenever a Fach column
            // exists, and save runs for every row.
            if (colFach > 0) {
                doKurse.setText("Fach", inp.getText(colFach).trim());
            }
            doKurse.save();
        }
    }

    public void importKurszuordnung(BufferedReader bure) throws NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurszuordnung(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    private void importKurszuordnung(String filePath) throws NoDataFoundException {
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

    private void importKurszuordnung(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
        int colId = 0;
        int colKursKb = 0;

        DoLeser doLeser = new DoLeser();
        DoLeserKurse doLeserKurse = new DoLeserKurse();
        doLeserKurse.setSilentUpdate(true);
        // Every student-course link is removed before the header is even checked, so after this
        // call only links from this file remain.
        doLeserKurse.unlinkAllCompletely();

        inp.nextRow();
        String s;
        int columnIndex = 0;
        while (columnIndex < maxColCheck | (s = inp.getText(++columnIndex)).length() > 0) {
            if (s.equalsIgnoreCase("SchuelerID")) {
                colId = columnIndex;
            } else if (s.equalsIgnoreCase("Kuerzel")) {
                colKursKb = columnIndex;
            }
        }

        // Only SchuelerID is required here.
        if (colId == 0) {
            throw new NoDataFoundException(this, kursZuordnungMandatory);
        }

        String id;
        while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
            id = inp.getText(colId);
            // Empty IDs and IDs with no matching student are logged and skipped.
            if (id.length() > 0 && doLeser.loadByExternalId(id)) {
                setStatusInformation("Kurse von Schüler mit externer ID " + id);
                // The course identifier pairs the Kuerzel with the student's stored Jahrgang, so
                // each link targets the course of the student's own year group; duplicate rows are
                // skipped through isLinked.
                if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(inp.getText(colKursKb).trim(), doLeser.getText("Jahrgang")))) {
                    doLeserKurse
                            .link(doLeser.getIdentifier(), new Identifier(inp.getText(colKursKb).trim(), doLeser.getText("Jahrgang")));
                }
            } else {
                Logger.getInstance().warn(getClass(), "Kursdaten ohne Schülerstamm: " + id);
            }
        }
    }
}

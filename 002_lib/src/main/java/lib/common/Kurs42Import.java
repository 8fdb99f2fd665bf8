/*
 * Imports courses and course-to-student assignments from delimited text files into the course and
 * reader-course tables, all tied to one year group set by setJahrgang. Callers first validate a
 * file with a check method, which for file paths also records the detected character encoding,
 * then call the matching import method. Both imports read a header row to find columns by name and
 * then walk the data rows. Each missing course is created through createKursIfNotExists, and for
 * assignments each matched student is relinked to the listed courses.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;
import java.sql.Date;
import java.util.HashSet;

import lib.data.A;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class Kurs42Import extends LeserImport {

    /**
     * Header names each file type must contain; these arrays are handed to NoDataFoundException
     * when a header lacks them.
     */
    static private String[] schuelerMandatory = { "Name", "Vorname" };
    static private String[] kurseMandatory = { "Name" };
    static private String[] kursZuordnungMandatory = { "Name", "Vorname", "Kursbezeichnung" };

    /**
     * Year group stamped on every course and student this instance touches; set it before
     * importing, since it forms part of each course identifier.
     */
    private String jahrgang;

    public Kurs42Import(DesktopExtendedSessionResources esd) {
        super(esd);
        setPreferredDelimiter(new char[] { ';', '|', ',' });
    }

    /**
     * Each getter wraps its single list in an outer array, so callers receive exactly one group of
     * required headers.
     */
    public String[][] getSchuelerMandatory() {
        return new String[][] { schuelerMandatory };
    }

    public String[][] getKurseMandatory() {
        return new String[][] { kurseMandatory };
    }

    public String[][] getKursZuordnungMandatory() {
        return new String[][] { kursZuordnungMandatory };
    }

    public void setJahrgang(String jahrgang) {
        this.jahrgang = jahrgang;
    }

    /**
     * Returns null when the header passes and the exception message otherwise, so callers test for
     * null instead of catching.
     */
    public String checkSchuelerFile(BufferedReader bure) {
        String result = null;
        try {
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

    /**
     * Besides validating, stores the encoding returned by checkFile in kursEncoding, which
     * importKurse(String) reads when reopening the file, so call this first.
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

    public String checkKursZuordnungFile(String filePath, String charsetName) {
        String result = null;
        try {
            kursZOEncoding = checkFile(filePath, kursZuordnungMandatory, charsetName);
        } catch (NoDataFoundException e) {

            result = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the student headers of this format onto the pointer and leaves every other header to
     * the inherited mapping.
     */
    protected void setColumnIndex(String columnName, int columnIndex, ColumnPointer cp) {
        if (columnName.equalsIgnoreCase("Nachname")) {
            cp.colNachname = columnIndex;
        } else if (columnName.equalsIgnoreCase("Vorname")) {
            cp.colVorname = columnIndex;
        } else if (columnName.equalsIgnoreCase("GebDat")) {
            cp.colGeburtsdatum = columnIndex;
        } else {
            super.setColumnIndex(columnName, columnIndex, cp);
        }
    }

    /**
     * The delimiter is guessed from the reader before the rows are parsed from that same reader.
     */
    public void importKurse(BufferedReader bure) throws NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurse(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    /**
     * Only the first line is read to guess the delimiter; an empty file yields an empty line for
     * the guess. The file is then reopened in full with that delimiter and the stored encoding.
     */
    public void importKurse(String filePath) throws NoDataFoundException {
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
     * Course identifiers combine the Name column with the instance year group, so the same name in
     * two year groups gives two courses.
     */
    private void importKurse(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
        int colKursKb = 0;
        int colFach = 0;

        DoKurse doKurse = new DoKurse();
        doKurse.setSilentUpdate(true);

        inp.nextRow();
        String s;
        int columnIndex = 0;
        // The non-short-circuit | evaluates getText on every pass, so the 1-based columnIndex
        // always advances; scanning runs through at least maxColCheck columns and then until the
        // first empty header cell, and an index of 0 means the header was not found.
        while (columnIndex < maxColCheck | (s = inp.getText(++columnIndex)).length() > 0) {
            if (s.equalsIgnoreCase("Name")) {
                colKursKb = columnIndex;
            } else if (s.equalsIgnoreCase("Fach")) {
                colFach = columnIndex;
            }
        }

        // Only Name is required; without a Fach column every course gets an empty subject.
        if (colKursKb == 0) {
            throw new NoDataFoundException(this, kurseMandatory);
        }

        String kursKb;
        String fach;
        // Stops early once a set aliveConfirmer reports that it should no longer run.
        while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
            kursKb = inp.getText(colKursKb).trim();
            fach = "";
            if (colFach != 0) {
                fach = inp.getText(colFach).trim();
            }
            setStatusInformation("Kurs " + kursKb);
            // Existing courses are left unchanged, so re-importing a file only adds new course
            // names.
            createKursIfNotExists(doKurse, kursKb, fach);
        }
    }

    public void importKurszuordnung(BufferedReader bure) throws NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importKurszuordnung(new DataTextObjectWithDelimiter(bure, delimiter));
    }

    public void importKurszuordnung(String filePath) throws NoDataFoundException {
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

    /**
     * leserIDs records students already handled in this run, so their old course links are removed
     * only once.
     */
    private void importKurszuordnung(DataTextObjectWithDelimiter inp) throws NoDataFoundException {
        HashSet<Identifier> leserIDs = new HashSet<Identifier>();

        int colName = 0;
        int colFirstName = 0;
        int colDateOfBirth = 0;
        int colKursKb = 0;

        DoLeser doLeser = new DoLeser();
        DoLeserKurse doLeserKurse = new DoLeserKurse();
        doLeserKurse.setSilentUpdate(true);

        inp.nextRow();
        String s;
        int columnIndex = 0;
        while (columnIndex < maxColCheck | (s = inp.getText(++columnIndex)).length() > 0) {
            if (s.equalsIgnoreCase("Name")) {
                colName = columnIndex;
            } else if (s.equalsIgnoreCase("Vorname")) {
                colFirstName = columnIndex;
            } else if (s.equalsIgnoreCase("GebDat")) {
                colDateOfBirth = columnIndex;
            } else if (s.equalsIgnoreCase("Kursbezeichnung")) {
                colKursKb = columnIndex;
            }
        }

        // GebDat and Kursbezeichnung are optional in this check; only a missing name or first name
        // column aborts the import.
        if (colName == 0 || colFirstName == 0) {
            throw new NoDataFoundException(this, kursZuordnungMandatory);
        }

        String name;
        String firstName;
        String kursKB;
        Date dateOfBirth;
        while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && inp.nextRow()) {
            name = inp.getText(colName);
            firstName = inp.getText(colFirstName);

            dateOfBirth = null;
            // Without a GebDat column the date stays null and is passed as null to the student
            // lookup.
            if (colDateOfBirth != 0) {
                dateOfBirth = inp.getDate(colDateOfBirth);
            }

            kursKB = inp.getText(colKursKb).trim();
            if (!"".equals(name) && !"".equals(firstName) && doLeser.loadByNameWithOrWithoutBirthday(name, firstName, dateOfBirth)) {
                // On the first row for a student the year group is updated if it differs and all
                // existing course links are dropped, while later rows only add links. Example:
                // rows for one student with courses D1, M2, D1 unlink once, link D1 and M2, and
                // skip the second D1 because isLinked is already true.
                if (!leserIDs.contains(doLeser.getIdentifier())) {
                    if (!doLeser.getText(A.JAHRGANG).equals(jahrgang)) {
                        doLeser.setText(A.JAHRGANG, jahrgang);
                        doLeser.save();
                    }
                    doLeserKurse.unlinkAllKurse(doLeser.getIdentifier());
                    leserIDs.add(doLeser.getIdentifier());
                }
                // Courses referenced only in this file are created here with an empty subject.
                createKursIfNotExists(doKurse, kursKB, "");
                setStatusInformation("Kurse von Schüler " + name + ", " + firstName);
                if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(kursKB, jahrgang))) {
                    doLeserKurse.link(doLeser.getIdentifier(), new Identifier(kursKB, jahrgang));
                }
            } else {
                // Rows with an empty name, an empty first name or no matching student are logged
                // and skipped.
                Logger.getInstance().warn(getClass(), "Kursdaten ohne Schülerstamm: " + name + ", " + firstName);
            }
        }
    }

    /**
     * When the passed object is null, a new one is created and registered with the session
     * resources. A course is created only if its identifier of name and year group is not found,
     * and the name doubles as its description.
     */
    private void createKursIfNotExists(DoKurse doKurse, String kursKb, String fach) {
        if (doKurse == null) {
            register(doKurse = new DoKurse(sessionResources));
            doKurse.setSilentUpdate(true);
        }

        if (!doKurse.load(new Identifier(kursKb, jahrgang))) {
            doKurse.newRow();
            doKurse.setText("KursKb", kursKb);
            doKurse.setText("Jahrgang", jahrgang);
            doKurse.setText("KursBez", kursKb);
            doKurse.setText("Fach", fach);
            doKurse.save();
        }
    }
}

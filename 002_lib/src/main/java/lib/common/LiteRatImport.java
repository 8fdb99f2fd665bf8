/*
 * Imports catalogue records from a delimited text file whose headers are matched as complete
 * strings, such as AUTOR,C,60, and mapped onto a column pointer. The path import guesses the
 * delimiter from the first line and then reopens the file with the encoding field. Once the title
 * column is found, the rows are handed with the pointer to the inherited importDetail.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;

public class LiteRatImport extends KatalogCSVImport {

    /**
     * Required headers, given as complete header strings including their comma parts.
     */
    static private String[] mandatory = { "AUTOR,C,60", "TITEL,C,60" };

    public LiteRatImport(DesktopExtendedSessionResources esd) {
        super(esd);
        setPreferredDelimiter(new char[] { ';', ',', '|' });
    }

    protected String[][] getMandatory() {
        return new String[][] { mandatory };
    }

    /**
     * Returns null if the header holds the required columns, otherwise the exception message.
     */
    public String checkFile(BufferedReader bure) {
        String result = null;
        try {

            checkFile(bure, mandatory);
        } catch (NoDataFoundException e) {

            result = e.getMessage();
        }
        return result;
    }

    /**
     * Delegates unchanged to importData(String, boolean).
     */
    public void importFromTextFile(String filePath, boolean useId) throws NoDataFoundException {
        importData(filePath, useId);
    }

    public void importData(BufferedReader bure, boolean useId) throws NoDataFoundException {
        char delimiter = guessDelimiter(bure);
        importData(new DataTextObjectWithDelimiter(bure, delimiter), useId);
    }

    /**
     * Reads only the first line for the delimiter guess, then reopens the whole file with that
     * delimiter and the encoding field.
     */
    public void importData(String filePath, boolean useId) throws NoDataFoundException {
        Logger.getInstance().debug(getClass(), "begin main import using file " + filePath);
        TextFile inputFile = new TextFile(filePath);

        String line = "";
        if (inputFile.nextLine()) {
            line = inputFile.getLine();
        }

        char delimiter = guessDelimiter(line);
        inputFile.close();
        Logger.getInstance().debug(getClass(), "using delimiter " + delimiter);

        DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, encoding);
        importData(inp, useId);
        inp.close();
    }

    /**
     * Barcode and ISBN,C,13 both fill colISBN, so whichever is mapped last wins; headers not
     * listed here go to the inherited mapping.
     */
    protected void setColumnIndex(String columnName, int columnIndex, ColumnPointer cp) {
        if (columnName.equalsIgnoreCase("Inventarnr")) {
            cp.colMedienEtik = columnIndex;
        } else if (columnName.equalsIgnoreCase("Medientyp")) {
            cp.colMedArtKb = columnIndex;
        } else if (columnName.equalsIgnoreCase("Barcode")) {
            cp.colISBN = columnIndex;
        }

        else if (columnName.equalsIgnoreCase("AUTOR,C,60")) {
            cp.colAutor = columnIndex;
        } else if (columnName.equalsIgnoreCase("TITEL,C,60")) {
            cp.colTitel = columnIndex;
        } else if (columnName.equalsIgnoreCase("VERLAG,C,60")) {
            cp.colVerlag = columnIndex;
        } else if (columnName.equalsIgnoreCase("Ort")) {
            cp.colVerlagsOrt = columnIndex;
        } else if (columnName.equalsIgnoreCase("ISBN,C,13")) {
            cp.colISBN = columnIndex;
        } else if (columnName.equalsIgnoreCase("REIHE,C,60")) {
            cp.colReihe = columnIndex;
        } else if (columnName.equalsIgnoreCase("SACHGEBIET,C,60")) {
            cp.colSystemId = columnIndex;
        } else if (columnName.equalsIgnoreCase("BAND,C,10")) {
            cp.colBand = columnIndex;
        } else if (columnName.equalsIgnoreCase("JAHR,C,20")) {
            cp.colErscheinungsjahr = columnIndex;
        } else if (columnName.equalsIgnoreCase("AUFLAGE,C,4")) {
            cp.colAuflage = columnIndex;
        } else if (columnName.equalsIgnoreCase("SEITEN,C,20")) {
            cp.colUmfangsangabe = columnIndex;
        } else if (columnName.equalsIgnoreCase("BEM,C,70")) {
            cp.colNotiz = columnIndex;
        } else {
            super.setColumnIndex(columnName, columnIndex, cp);
        }
    }

    /**
     * Only the title column is tested before importing, although the error message is built from
     * the full mandatory list; useId is passed through to importDetail.
     */
    private void importData(DataTextObjectWithDelimiter inp, boolean useId) throws NoDataFoundException {
        ColumnPointer cp = getColumnPointer(inp);
        if (cp.colTitel == 0) {
            throw new NoDataFoundException(this, getMessage(mandatory));
        } else {
            importDetail(inp, cp, useId);
        }
    }
}

/*
 * Reader import that requires the columns UUID, Nachname and Vorname, prefers semicolon, comma or
 * bar as the delimiter, and maps an "Import-ID" header to the column id before leaving other
 * headers to LeserImport.
 */
package lib.common;

public class IServImport extends LeserImport {

    public static final String[][] schuelerMandatory = new String[][] { { "UUID", "Nachname", "Vorname" } };

    public IServImport(ExtendedSessionResources resources) {
        super(resources);
        // The delimiters are given as character codes in order of preference.
        setPreferredDelimiter(new char[] { 59, 44, 124 }); // ; , |
    }
    
    protected String[][] getSchuelerMandatory() {
        return schuelerMandatory;
    }

    protected void setColumnIndex(String key, int colId, ColumnPointer columnPointer) {
        // Matched regardless of case; every other header falls through to the inherited mapping.
        if (key.equalsIgnoreCase("Import-ID")) { 
            columnPointer.colId = colId;
        }
        else {
            super.setColumnIndex(key, colId, columnPointer);
        }
    }

}

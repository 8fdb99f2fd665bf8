/*
 * Reader import for school card files that maps an ESTAT_ID column to the id and a Schule column
 * to the institution, leaving all other columns to LeserImport.
 */
package lib.common;

public class SchulKarteiImport extends LeserImport {

  private static final String K_ESTAT_ID = "ESTAT_ID";
  private static final String K_SCHULE = "Schule";

  public static final String[][] schuelerMandatory = { { K_ESTAT_ID,
                                                         "Nachname",
                                                         "Vorname" } };

  public SchulKarteiImport(DesktopExtendedSessionResources esd) {
    super(esd);
    // Candidate column delimiters for the input file.
    setPreferredDelimiter(new char[] {'|', ';', ','});
  }

  @Override
  protected String[][] getSchuelerMandatory() {
    return schuelerMandatory;
  }

  @Override
  protected void setColumnIndex(String columnName, int colIndex,
      ColumnPointer cp) {
    // Header names match case-insensitively; other names fall through to the LeserImport mapping.
    if (columnName.equalsIgnoreCase(K_ESTAT_ID)) {
      cp.colId = colIndex;
    } else
    if (columnName.equalsIgnoreCase(K_SCHULE)) {
      cp.colInstitution = colIndex;
    }
    else {
      super.setColumnIndex(columnName, colIndex, cp);
    }
  }

}

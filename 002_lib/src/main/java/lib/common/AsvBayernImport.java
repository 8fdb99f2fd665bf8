/*
 * Reads student lists exported from the Bavarian ASV as reader data. It accepts several header
 * variants, tries ';' first as the delimiter, and maps the header names it knows to column
 * positions in a ColumnPointer, passing all other names to LeserImport.
 */
package lib.common;

public class AsvBayernImport extends LeserImport {

	/**
	 * Each row is one accepted set of required header names; the last two variants require only
	 * the ID and family name.
	 */
	public static final String[][] schuelerMandatory = new String[][] {
			{ "Ordnungsmerkmal", "Nachname", "Vorname" },
			{ "lokales Differenzierungsmerkmal", "Familienname", "Vornamen" },
			{ "lokales Differenzierungsmerkmal", "Nachname", "Vorname" }, 
			{ "lokales Differenzierungsmerkmal", "Familienname", "Rufname" }, 
			{ "_SCHUELER_ID", "FAMILIENNAME"}, 
			{ "SCHUELER_ID", "FAMILIENNAME"} 
		};

	public AsvBayernImport(ExtendedSessionResources esd) {
		super(esd);
		setPreferredDelimiter(new char[] { ';', ',', '|' });
	}

	@Override
	protected String[][] getSchuelerMandatory() {
		return schuelerMandatory;
	}
	
	@Override
	protected void setColumnIndex(String fieldName, int column, ColumnPointer colPtr) {
		// Ordnungsmerkmal always sets the ID column. The other ID names set it only while colId is
		// still 0, so the first of them found keeps the slot unless Ordnungsmerkmal comes later.
		if (fieldName.equalsIgnoreCase("Ordnungsmerkmal")) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("lokales Differenzierungsmerkmal") && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("id") && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("_SCHUELER_ID") && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("SCHUELER_ID") && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("FAMILIENNAME")) {
			colPtr.colNachname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Rufname")) {
			colPtr.colVorname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Vornamen") && colPtr.colVorname == 0) {
			colPtr.colVorname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("PLZOrt")) {
			colPtr.colPLZOrt = column;
		}
		else
		if (fieldName.equalsIgnoreCase("M/W")) {
			colPtr.colGesc = column;
		}
		else
		if (fieldName.equalsIgnoreCase("Klassenbezeichnung")) {
			colPtr.colKlasse = column;
		}
		else {
			// Names not handled here, such as Nachname or Vorname, are left to the base class.
			super.setColumnIndex(fieldName, column, colPtr);
		}
	}
	
}

/*
 * Reads student lists exported from the Baden-Württemberg ASV as reader data. It accepts several
 * header variants, tries '|' first as the delimiter, and maps the ID, name, foreign-language,
 * religion and blocking columns into a ColumnPointer; all other header names are passed to
 * LeserImport.
 */
package lib.common;

public class AsvBwImport extends LeserImport {

	/**
	 * Each row is one accepted set of required header names; the Skript columns can serve as the
	 * ID when there is no id column.
	 */
	public static final String[][] schuelerMandatory = new String[][] {
		{ "id", "Familienname", "Vorname" },
		{ "id", "Familienname", "Vornamen" },
		{ "id", "Nachname", "Vornamen" }, 
		{ "Schüler-ID", "Familienname", "Vornamen" }, 
		{ "id", "Familienname", "Rufname" },
		{ "id", "Familienname", "Rufname" },
		{ "id", "Nachname", "Rufname" }, 
		{ "Schüler-ID", "Familienname", "Rufname" }, 
		{ "Skript 1", "Familienname", "Vornamen" }, 
		{ "Skript 2", "Familienname", "Vornamen" }, 
		{ "Skript 3", "Familienname", "Vornamen" } 
	};
	
	public AsvBwImport(ExtendedSessionResources esd) {
		super(esd);
		setPreferredDelimiter(new char[] { '|', ';', ',' });
	}

	@Override
	protected String[][] getSchuelerMandatory() {
		return schuelerMandatory;
	}

	@Override
	protected void setColumnIndex(String fieldName, int column, ColumnPointer colPtr) {
		// Schüler-ID and id always set the ID column, whatever came before.
		if (fieldName.equalsIgnoreCase("Schüler-ID")) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("id")) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Skript 1") && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Skript 2")  && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Skript 3")  && colPtr.colId == 0) {
			colPtr.colId = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Familienname")) {
			colPtr.colNachname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Vorname")) {
			colPtr.colVorname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("Vornamen")) {
			colPtr.colVorname = column;
		} 
		else
		if (fieldName.equalsIgnoreCase("1. FS")) {
			colPtr.colFremdsprache1 = column;
		}
		else
		if (fieldName.equalsIgnoreCase("2. FS")) {
			colPtr.colFremdsprache2 = column;
		}
		else
		if (fieldName.equalsIgnoreCase("3. FS")) {
			colPtr.colFremdsprache3 = column;
		}
		else
		if (fieldName.equalsIgnoreCase("4. FS")) {
			colPtr.colFremdsprache4 = column;
		}
		else
		if (fieldName.equalsIgnoreCase("Rel/Eth")) {
			colPtr.colReligion = column;
		}
		else
		if (fieldName.equalsIgnoreCase("Buchwahlverfahren")) {
			colPtr.colSperrung = column;
		}
		else {
			// Names not handled here, such as Nachname, are left to the base class.
			super.setColumnIndex(fieldName, column, colPtr);
		}
	}
}

/*
 * Adapts LeserImport to an export whose headers carry prefixes such as Schüler_,
 * Sorgeberechtigter1_ and Fächer_. It declares the required columns and sets preferred delimiters.
 * It maps each known header to a ColumnPointer field and passes any other header to the
 * superclass.
 */
package lib.common;

public class FuxSchoolImport extends LeserImport {
	
	/**
	 * One group of three headers that getSchuelerMandatory reports as required.
	 */
	public final static String[][] schuelerMandatory = new String[][] {{"Tabellen_ID", "Schüler_Name", "Schüler_Vorname"}};
	
	public FuxSchoolImport(DesktopExtendedSessionResources esd) {
		super(esd);
		
		// The preferred delimiters are set right after the superclass constructor has run.
		setPreferredDelimiter(new char[] {'|', ';', ','});
	}

	@Override
	protected String[][] getSchuelerMandatory() {
		return schuelerMandatory;
	}

	/**
	 * Header matching ignores case, and the first matching branch wins. The four address headers
	 * are taken only while their field is still 0, so 0 counts as unset. Once a field is set, a
	 * repeat header fails its condition and falls through to super.setColumnIndex.
	 */
	@Override
	protected void setColumnIndex(String columnName, int columnIndex, LeserImport.ColumnPointer cp) {
		if (columnName.equalsIgnoreCase("Tabellen_ID")) {
			cp.colId = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Name")) {
			cp.colNachname = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Vorname")) {
			cp.colVorname = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Klasse")) {
			cp.colKlasse = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Klassenstufe")) {
			cp.colJahrgang = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Geburtsdatum")) {
			cp.colGeburtsdatum = columnIndex;
		} else if (columnName.equalsIgnoreCase("Schüler_Geschlecht")) {
			cp.colGesc = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Name")) {
			cp.colErBeNanam = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Vorname")) {
			cp.colErBeVornam = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Geschlecht")) {
			cp.colErBeSex = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Straße") && cp.colStrasse == 0) {
			cp.colStrasse = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Plz") && cp.colPLZ == 0) {
			cp.colPLZ = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Wohnort") && cp.colOrt == 0) {
			cp.colOrt = columnIndex;
		} else if (columnName.equalsIgnoreCase("Sorgeberechtigter1_Ortsteil") && cp.colOrtsteil == 0) {
			cp.colOrtsteil = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Fremdsprache1")) {
			cp.colFremdsprache1 = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Fremdsprache2")) {
			cp.colFremdsprache2 = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Fremdsprache3")) {
			cp.colFremdsprache3 = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Fremdsprache4")) {
			cp.colFremdsprache4 = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Religionsunterricht")) {
			cp.colReligion = columnIndex;
		} else if (columnName.equalsIgnoreCase("Zusatzfeld5")) {
			cp.colBuchsatz = columnIndex;
		} else if (columnName.equalsIgnoreCase("Zusatzfeld6")) {
			cp.colFolgeklasse = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Arbeitsgemeinschaft1")) {
			// The course array of five slots is created by whichever Arbeitsgemeinschaft header
			// comes first. Slots without a header stay 0; if only Arbeitsgemeinschaft3 is at
			// column 7, the array is {0,0,7,0,0}.
			if (cp.columnsKurse == null) {
				cp.columnsKurse = new int[5];
			}
			cp.columnsKurse[0] = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Arbeitsgemeinschaft2")) { 
			if (cp.columnsKurse == null) {
				cp.columnsKurse = new int[5];
			}
			cp.columnsKurse[1] = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Arbeitsgemeinschaft3")) {
			if (cp.columnsKurse == null) {
				cp.columnsKurse = new int[5];
			}
			cp.columnsKurse[2] = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Arbeitsgemeinschaft4")) {
			if (cp.columnsKurse == null) {
				cp.columnsKurse = new int[5];
			}
			cp.columnsKurse[3] = columnIndex;
		} else if (columnName.equalsIgnoreCase("Fächer_Arbeitsgemeinschaft5")) {
			if (cp.columnsKurse == null) {
				cp.columnsKurse = new int[5];
			}
			cp.columnsKurse[4] = columnIndex;
		} else {
			// Any header not listed above is handled by LeserImport.
			super.setColumnIndex(columnName, columnIndex, cp);
		}
	}
}

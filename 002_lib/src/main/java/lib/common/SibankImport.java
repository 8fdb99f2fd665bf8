/*
 * Configures the reader import for files whose header names students by IDENTNUMMER, FAMILIENNAME
 * and RUFNAME, all three required. Header names are matched to ColumnPointer fields without regard
 * to case. Any other name is left to the parent import.
 */
package lib.common;

public class SibankImport extends LeserImport
{
	public static final String[][] schuelerMandatory= {
		new String[] { "IDENTNUMMER", "FAMILIENNAME", "RUFNAME" }
	};

	public SibankImport(DesktopExtendedSessionResources esd)
	{
		super(esd);
		// Delimiter candidates in order of preference: pipe, semicolon, comma.
		setPreferredDelimiter(new char[] { '|', ';', ',' } );
	}

	@Override
	protected String[][] getSchuelerMandatory()
	{
		return schuelerMandatory;
	}

	@Override
	protected void setColumnIndex(final String columnName, final int columnIndex,
		final ColumnPointer cp)
	{
		// KL_STUFE sets the year column and SPRACHE1 to SPRACHE4 set the four foreign-language
		// columns.
		if (columnName.equalsIgnoreCase("IDENTNUMMER"))
			cp.colId= columnIndex;
		else if (columnName.equalsIgnoreCase("FAMILIENNAME"))
			cp.colNachname= columnIndex;
		else if (columnName.equalsIgnoreCase("RUFNAME"))
			cp.colVorname= columnIndex;
		else if (columnName.equalsIgnoreCase("KL_STUFE"))
			cp.colJahrgang= columnIndex;
		else if (columnName.equalsIgnoreCase("SPRACHE1"))
			cp.colFremdsprache1= columnIndex;
		else if (columnName.equalsIgnoreCase("SPRACHE2"))
			cp.colFremdsprache2= columnIndex;
		else if (columnName.equalsIgnoreCase("SPRACHE3"))
			cp.colFremdsprache3= columnIndex;
		else if (columnName.equalsIgnoreCase("SPRACHE4"))
			cp.colFremdsprache4= columnIndex;
		else
			super.setColumnIndex(columnName, columnIndex, cp);
	}
}

/*
 * Imports readers from a semicolon- or comma-separated text file. The first row names the columns
 * and is matched against a list of header aliases. Each following row updates the reader found by
 * its ID column, or a new one. Class names are mapped to reader groups, which are created on
 * demand. Afterwards, readers the import did not match may be deleted after confirmation, and
 * those still holding loans are listed.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.TextFile;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.wuic.StandardDialog;

import java.sql.Date;

@SuppressWarnings("serial")
public class SPlanImport extends LeserImport
{
	public static final int IDENTIFY_BY_BARCODE_ONLY = 0;
	public static final int IDENTIFY_BY_BARCODE_OR_NAMES = 2;

	@SuppressWarnings("serial")
	public class NoDataFoundException extends Exception
	{
		public NoDataFoundException()
		{
			super("\"Nachname\" und \"Vorname\" in 1. Zeile erwartet - keine Schüler-Daten gefunden.");
		}
	}

	/**
	 * With BARCODE_ONLY, a row whose ID is missing or unknown always creates a new reader;
	 * BARCODE_OR_NAMES first tries surname and first name.
	 */
	private int identifyType = IDENTIFY_BY_BARCODE_ONLY;

	public SPlanImport(AliveConfirmer aliveConfirmer, DesktopExtendedSessionResources esd)
	{
		super(esd);
		// `aliveConfirmer` may be null; otherwise it is polled before each data row so the caller
		// can stop the import.
		this.aliveConfirmer = aliveConfirmer;
	}

	public void importFromTextFile(String filePath) throws NoDataFoundException
	{
		char delimiter = ';';
		// check if "," used as delimiten - just in case
		TextFile inputFile = new TextFile(filePath);
		// Only the first line decides. A comma is used only when it has no semicolon but has a
		// comma: "Name,Vorname" gives ',', while "Name;Vorname,x" stays ';'.
		if (inputFile.nextLine())
		{
			String line = inputFile.getLine();
			if ((line.indexOf(';') == -1) && (line.indexOf(',') != -1))
			{
				delimiter = ',';
			}
		}
		inputFile.close();
		// Column positions are 1-based; 0 means the column was not found.
		int colSchuelerNr = 0;
		int colKlasse = 0;
		int colNachname = 0;
		int colVorname = 0;
		int colPLZOrt = 0;
		int colPLZ = 0;
		int colOrt = 0;
		int colStr = 0;
		int colFon = 0;
		int colFax = 0;
		int colEmail = 0;
		int colGesc = 0;
		int colGeburtsdatum = 0;
		int colInstitution = 0;
		DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter);
		inp.nextRow();
		int columnIndex = 0;
		String headerField;
		// The non-short-circuit `|` always evaluates `getText(++columnIndex)`, so the index
		// advances on every test. Scanning goes on while the index is below `maxColCheck` or the
		// next header is non-empty. With `maxColCheck` 3 and headers "Name;Vorname;;Klasse;",
		// empty column 3 is still read, "Klasse" at 4 is read, and empty column 5 ends the loop.
		// When two aliases of one field appear, the later column wins.
		while ((columnIndex < maxColCheck) | ((headerField = inp.getText(++columnIndex)).length() > 0))
		{
			if (headerField.equalsIgnoreCase("SchuelerNr"))
			{
				colSchuelerNr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("SchuelerId"))
			{
				colSchuelerNr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("ID"))
			{
				colSchuelerNr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("BARCODE"))
			{
				colSchuelerNr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("IDENT"))
			{
				colSchuelerNr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Klasse"))
			{
				colKlasse = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Name"))
			{
				colNachname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("SchuelerName"))
			{
				colNachname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Nachname"))
			{
				colNachname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("ZUNAME_S"))
			{
				colNachname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Vorname"))
			{
				colVorname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("VORNAME_S"))
			{
				colVorname = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Strasse"))
			{
				colStr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("STRASSE_S"))
			{
				colStr = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("PLZOrt"))
			{
				colPLZOrt = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("PLZ"))
			{
				colPLZ = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("PLZ_S"))
			{
				colPLZ = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Wohnort"))
			{
				colOrt = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("WOHNORT_S"))
			{
				colOrt = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("OrtAbk"))
			{
				colOrt = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Telefon"))
			{
				colFon = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Telefax"))
			{
				colFax = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Email"))
			{
				colEmail = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Geschlecht"))
			{
				colGesc = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Geburtstag"))
			{
				colGeburtsdatum = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("Geburtsdatum"))
			{
				colGeburtsdatum = columnIndex;
			}
			else if (headerField.equalsIgnoreCase("SCHULART"))
			{
				colInstitution = columnIndex;
			}
		}
		if ((colNachname == 0) && (colVorname == 0))
		{
			throw new NoDataFoundException();
		}
		while (((aliveConfirmer == null) || aliveConfirmer.isToRun()) && inp.nextRow())
		{
			String name = inp.getText(colNachname);
			String vorname = inp.getText(colVorname);
			// nur neue Leser
			String key = null;
			// An existing reader is updated only when an ID column exists, its cell is non-empty
			// and a reader with that barcode exists. `key` stays null when there is no ID column.
			if ((colSchuelerNr == 0) || ((key = inp.getText(colSchuelerNr)).length() == 0) || !doLeser.loadByBarcode(key))
			{
				if (identifyType == IDENTIFY_BY_BARCODE_ONLY)
				{
					doLeser.newRowWithNextIdentifierAllocation();
				}
				else if (identifyType == IDENTIFY_BY_BARCODE_OR_NAMES)
				{
					if (! doLeser.loadByName(name, vorname, null))
					{
						doLeser.newRowWithNextIdentifierAllocation();
					}
				}
				// New or name-matched readers get the row's ID as their card number.
				if ((key != null) && (key.length() > 0))
				{
					doLeser.setText("AusweisId", key);
				}
			}
			if (colNachname > 0)
			{
				doLeser.setText("Nachname", inp.getText(colNachname));
				setStatusInformation(inp.getText(colNachname));
			}
			if (colVorname > 0)
			{
				doLeser.setText("Vorname", inp.getText(colVorname));
			}
			if (colStr > 0)
			{
				doLeser.setText("Strasse", inp.getText(colStr));
			}
			// A combined cell longer than five characters is split into the first five characters
			// as PLZ and the trimmed rest as Ort. For example, "12345 Somewhere" gives "12345" and
			// "Somewhere". Separate PLZ or Ort columns, applied afterwards, override these values.
			if (colPLZOrt > 0)
			{
				String plzOrt = inp.getText(colPLZOrt);
				if (plzOrt.length() > 5)
				{
					doLeser.setText("PLZ", plzOrt.substring(0, 5));
					doLeser.setText("Ort", plzOrt.substring(5, plzOrt.length()).trim());
				}
			}
			if (colPLZ > 0)
			{
				doLeser.setText("PLZ", inp.getText(colPLZ));
			}
			if (colOrt > 0)
			{
				doLeser.setText("Ort", inp.getText(colOrt));
			}
			if (colFon > 0)
			{
				doLeser.setText("FonPrivat", inp.getText(colFon));
			}
			if (colFax > 0)
			{
				doLeser.setText("FaxPrivat", inp.getText(colFax));
			}
			if (colEmail > 0)
			{
				doLeser.setText("emailPriv", inp.getText(colEmail));
			}
			if (colGesc > 0)
			{
				// Code "3" maps to "M" and "4" to "W"; any other value is stored upper-cased.
				String geschlecht = inp.getText(colGesc).toUpperCase();
				if ("3".equals(geschlecht))
				{
					doLeser.setText("Geschlecht", "M");
				}
				else if ("4".equals(geschlecht))
				{
					doLeser.setText("Geschlecht", "W");
				}
				else
				{
					doLeser.setText("Geschlecht", geschlecht);
				}
			}
			Date gebDat = null;
			if (colGeburtsdatum > 0)
			{
				gebDat = inp.getDate(colGeburtsdatum);
			}
			// The birth date is written only when the cell parsed to a date, so an existing value
			// survives an empty or unparsable cell.
			if (gebDat != null)
			{
				doLeser.setDate("Geboren", gebDat);
			}
			if (colKlasse > 0)
			{
				String klasse = inp.getText(colKlasse).trim();
				// A blank class cell leaves the reader's group unchanged. Otherwise the group is
				// looked up by name, created and saved if absent, and then linked to the reader.
				if (klasse.length() > 0)
				{
					if (!doAuslGru.loadByAuslGruBz(klasse))
					{
						doAuslGru.newRowWithNextIdentifierAllocation();
						doAuslGru.setText("AuslGruBz", klasse);
						doAuslGru.save();
					}
					doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
				}
			}
			if (colInstitution > 0)
			{
				doLeser.setText("Institut", inp.getText(colInstitution));
			}
			// Kennzeichnen wie wann der Leser zustande gekommen ist
			if (key != null)
			{
				// `key` is non-null whenever an ID column exists; otherwise ExternId is set to
				// this class's simple name, "SPlanImport".
				doLeser.setText("ExternId", key);
			}
			else
			{
				doLeser.setText("ExternId", getClass().getSimpleName());
			}
			saveImportedLeser();
		}
		inp.close();
		// Runs only after the file is closed. Deletion of unmatched readers needs the user's
		// confirmation, and readers who still have media on loan are only listed.
		determineNotMatched("A");
		if (hasGotNotMatchedItemsToDelete())
		{
			if (StandardDialog.generalConfirme(null, "Nicht abgeglichene Leser löschen?", getToDeleteInfo()))
			{
				deleteNotMatched();
			}
		}
		if (hasGotNotMatchedItemsNotToDelete())
		{
			StandardDialog.presentText(null, getNotToDeleteInfo(), "Leser, die noch Medien ausgeliehen haben");
		}
	}
}

/*
 * Updates existing catalog or reader records from a semicolon-delimited export with a header row.
 * The file path decides the target: a path containing "Katalog" updates DoKata, one containing
 * "Leser" updates DoLeser, and any other path reads no rows. For each row whose key is positive
 * and loads an existing record, text-typed columns are copied into that record and it is saved.
 * The inherited importCount counts those rows. No records are created; rows without a matching
 * record are skipped.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;

public class AbgleichDatensicherungsDateiPartiell extends CSVImport {

	public AbgleichDatensicherungsDateiPartiell(SessionResources sessionResources) {
		super(sessionResources);
	}

	@Override
	public void importFromTextFile(String filePath) {
		// Without an explicit charset, the file is read as windows-1252.
		Charset charset = Charset.forName("windows-1252");
		importFromTextFile(filePath, charset);
	}
	
	public void importFromTextFile(String filePath, Charset charset) {
		try {
			// A null charset makes the reader use the platform's default encoding.
			InputStreamReader in = charset == null
					? new InputStreamReader(new FileInputStream(filePath))
					: new InputStreamReader(new FileInputStream(filePath), charset);
			DataTextObjectWithDelimiterAndLabels inputFile = new DataTextObjectWithDelimiterAndLabels(
					new BufferedReader(in), ';');
			// The check is case-sensitive and covers the whole path, including directory names.
			// "Katalog" is tested first, so a path containing both words goes to the catalog.
			if (filePath.indexOf("Katalog") != -1) {
				importKatalogFrom(inputFile);
			} else if (filePath.indexOf("Leser") != -1) {
				importLeserFrom(inputFile);
			}
			Logger.getInstance().info(this.getClass(), importCount + " Abgleichungen");
		} catch (FileNotFoundException e) {
			// A missing file is only logged. The count message above is then not written.
			Logger.getInstance().error(this.getClass(), e);
		}
	}

	private void importKatalogFrom(DataTextObjectWithDelimiterAndLabels inp) {
		DoKata doKata = new DoKata(sessionResources);
		doKata.setSilentUpdate(true);
		while (inp.nextRow()) {
			int katalogNi = inp.getInt("KatalogNi");
			// Keys of zero or below, and keys for which no record loads, are skipped without
			// counting.
			if (katalogNi > 0 && doKata.load(katalogNi)) {
				importCount++;
				moveCorr(inp, doKata);
				doKata.save();
			}
		}
		inp.close();
	}

	private void importLeserFrom(DataTextObjectWithDelimiterAndLabels inp) {
		DoLeser doLeser = new DoLeser(sessionResources);
		doLeser.setSilentUpdate(true);
		while (inp.nextRow()) {
			int leserNi = inp.getInt(A.LESER_NI);
			if (leserNi > 0 && doLeser.load(leserNi)) {
				importCount++;
				moveCorr(inp, doLeser);
				doLeser.save();
			}
		}
		inp.close();
	}

	// only character and text columns are taken over
	private void moveCorr(DataTextObjectWithDelimiterAndLabels doFrom, DataObject doTo) {
		// The loop runs over the target record's columns. Columns that exist only in the file are
		// never read.
		for (int i = 0; i < doTo.getColumnCount(); i++) {
			String columnName = doTo.getColumnName(i);
			// A column for which isColumnContained returns false is only logged as not contained
			// and keeps its value.
			if (doTo.isColumnContained(columnName)) {
				// CHAR, CLOB, LONGNVARCHAR, LONGVARCHAR, NCHAR, NVARCHAR and VARCHAR columns take
				// the file's text. Numeric, date, time, binary and all other types keep their
				// stored values.
				switch (doTo.getColumnType(i)) {
				case java.sql.Types.ARRAY:
					break;
				case java.sql.Types.BIGINT:
					break;
				case java.sql.Types.BINARY:
					break;
				case java.sql.Types.BIT:
					break;
				case java.sql.Types.BLOB:
					break;
				case java.sql.Types.BOOLEAN:
					break;
				case java.sql.Types.CHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.CLOB:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.DATALINK:
					break;
				case java.sql.Types.DATE:
					break;
				case java.sql.Types.DECIMAL:
					break;
				case java.sql.Types.DISTINCT:
					break;
				case java.sql.Types.DOUBLE:
					break;
				case java.sql.Types.FLOAT:
					break;
				case java.sql.Types.INTEGER:
					break;
				case java.sql.Types.JAVA_OBJECT:
					break;
				case java.sql.Types.LONGNVARCHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.LONGVARBINARY:
					break;
				case java.sql.Types.LONGVARCHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.NCHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.NULL:
					break;
				case java.sql.Types.NUMERIC:
					break;
				case java.sql.Types.NVARCHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				case java.sql.Types.OTHER:
					break;
				case java.sql.Types.REAL:
					break;
				case java.sql.Types.REF:
					break;
				case java.sql.Types.SMALLINT:
					break;
				case java.sql.Types.STRUCT:
					break;
				case java.sql.Types.TIME:
					break;
				case java.sql.Types.TIMESTAMP:
					break;
				case java.sql.Types.TINYINT:
					break;
				case java.sql.Types.VARBINARY:
					break;
				case java.sql.Types.VARCHAR:
					doTo.setText(columnName, doFrom.getText(columnName));
					break;
				default:
					break;
				}
			} else {
				Logger.getInstance().info(this.getClass(), columnName + " not contained");
			}
		}
	}
	
}

/*
 * Parses Antolin CSV lines and writes each row's class level to the matching catalogue records.
 * interpretColumnHeaders must run first, with the header line, to find the column positions; match
 * then handles each data line with one prepared statement created on first use. Updated
 * identifiers accumulate in matched, and free releases the catalogue object and statement when the
 * run ends.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.PrepStatementHolder;
import de.lorvatra.io.CSVParser;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import lib.data.DoKata;

public class AntolinMatcher extends CSVParser {

	/**
	 * Inner class, so it is created through a matcher instance; the message includes the line that
	 * was rejected.
	 */
	public class NoDataFoundException extends Exception {
		
		public NoDataFoundException(String line) {
			super("\"ISBN\" und \"Klasse\" in 1. Zeile erwartet"+
					" - keine Antolin-Daten gefunden.\n\n"+line);
		}
		
	}
	
	/**
	 * Column indexes stay -1 when the header has no such column.
	 */
	private int colISBN = -1;
	private int colISBN13 = -1;
	private int colISBN_10 = -1;
	private int colISBN_13 = -1;
	private int colAutor = -1;
	private int colTitel = -1;
	private int colKlasse = -1;
	private SessionResources sessionResources;
	private boolean abgleichTitel = true;
	private PrepStatementHolder psh;
	private DoKata doKata;
	private String lastUpdate;
	private Vector<Identifier> matched = new Vector<Identifier>();
	
	public AntolinMatcher(SessionResources sessionResources, boolean abgleichTitel) {
		this.sessionResources = sessionResources;
		this.abgleichTitel = abgleichTitel;
		this.doKata = new DoKata(sessionResources);
		this.doKata.setSilentUpdate(true);
	}
	
	public void interpretColumnHeaders(String line) throws NoDataFoundException {
		parseFields(line);
		int i = -1;
		for (String col : fields) {
			i++;
			if (col.equalsIgnoreCase("ISBN")) {
				colISBN = i;
			}
			if (col.equalsIgnoreCase("ISBN13")) {
				colISBN13 = i;
			}
			if (col.equalsIgnoreCase("ISBN-10")) {
				colISBN_10 = i;
			}
			if (col.equalsIgnoreCase("ISBN-13")) {
				colISBN_13 = i;
			}
			if (col.equalsIgnoreCase("Autor")) {
				colAutor = i;
			}
			if (col.equalsIgnoreCase("Titel")) {
				colTitel = i;
			}
			if (col.equalsIgnoreCase("Klasse")) {
				colKlasse = i;
			}
		}
		// At least one of the ISBN or ISBN13 columns is required; the other columns are optional.
		if (colISBN == -1  && colISBN13 == -1) {
			throw new NoDataFoundException(line);
		}
	}

	public void match(String line) {
		parseFields(line);

		String klasseAnto = fields.elementAt(colKlasse);
		String klasseAntoBefore;
				
		// The title condition is added only when abgleichTitel is set, so the statement has either
		// four or six parameters.
		String query = "select KatalogNi from Katalog where ISBN = ? or ISBN like ? or EAN = ? or EAN like ?"; 
		if (abgleichTitel) {
			query += " or (upper(Autor) like upper(?) and upper(Titel) = upper(?))"; 
		}
		
		
		// The query text depends only on abgleichTitel, which is fixed per instance, so building
		// the holder once is enough.
		if (psh == null) {
			psh = new PrepStatementHolder(query);
		}
		
		PreparedStatement stmt;
		try {
			stmt = psh.getPreparedStatement(sessionResources.getConnection());
			// Prefix parameters are cut to the given length and get a trailing %, so "ISBN like"
			// and "EAN like" match any stored value beginning with that prefix; a 20-character
			// ISBN-13 field becomes its first 16 characters plus %.
			stmt.setString(1, getValueOrPseudo(colISBN_10));
			stmt.setString(2, getValueOrPseudo(colISBN_13, 16) + "%");
			stmt.setString(3, getValueOrPseudo(colISBN));
			stmt.setString(4, getValueOrPseudo(colISBN13, 12) + "%");
			if (abgleichTitel) {
				stmt.setString(5, getValueOrPseudo(colAutor));
				stmt.setString(6, getValueOrPseudo(colTitel));
			}
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				int katalogNi = rs.getInt(1);
				doKata.load(katalogNi);
				klasseAntoBefore = doKata.getText("KlasseAnto");
					
				// A record is saved only if its stored class differs from the new one, and each
				// identifier is recorded only once per run even if several lines hit it.
				if (klasseAntoBefore.equals(klasseAnto) == false) {
					if (matched.contains(doKata.getIdentifier()) == false) {
						lastUpdate = doKata.getRAKline1();
						doKata.setText("KlasseAnto", klasseAnto);
						doKata.save();
						matched.add(doKata.getIdentifier());
					}
				}
			}
			rs.close();
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	private String getValueOrPseudo(int pos) {
		return getValueOrPseudo(pos, 999);
	}

	private String getValueOrPseudo(int pos, int maxLength) {
		if (pos == -1) {
			// Missing columns and empty cells bind a fixed placeholder instead of null or an empty
			// string, so the "=" and "like" conditions are given a concrete string.
			return "pseudoEintragStattNull";
		}
		String value = fields.elementAt(pos);
		if ("".equals(value)) {
			value = "pseudoEintragStattLeer";
		}
		else if (value.length() > maxLength) {
			value = value.substring(0, maxLength);
		}
		return value;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}
	
	public Vector<Identifier> getMatchedIds() {
		return matched;
	}
	
	public void free() {
		Logger.getInstance().debug(getClass(), "releasing resources");
		doKata.free();
		// no statement exists if no data line was matched
		if (psh != null) {
			psh.close();
		}
	}
}

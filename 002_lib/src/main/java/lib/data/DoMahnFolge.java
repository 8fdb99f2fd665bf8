/*
 * Builds joined queries over reminders, readers, media, catalogue and lending groups to list
 * reminder rows, optionally filtered by lending group, course, year group and reader group. The
 * invoice variant also keeps only reminders due by a given date whose media have no invoice yet.
 * While walking the result, isNewGroup and isNewReader tell the caller when a group or reader
 * changes, relying on the sort order the queries set.
 */
package lib.data;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Date;

public class DoMahnFolge extends DoMahnung {

	/**
	 * Both start at -2, so the first isNew call reports a change unless the id really is -2.
	 */
	private int previousReader = -2;
	private int previousGroup = -2;

	
	
	public String getTableName() {
		// Names all joined tables rather than one, matching the join that getSelectString builds.
		return "Mahnung, Leser, Medien, Katalog";
	}

	
	public void selectInvoice(Date reminder) {
		// -1 and null turn every optional filter off, so only the date and invoice conditions
		// apply.
		selectInvoice(-1, null, -1, -1, reminder);
	}
	
	
	public void select(int auslGruNi, String kursKb, int jahrgang, int leserGruNi) {
		WhereCondition wc = new WhereCondition(this);
		extend(wc, auslGruNi, kursKb, jahrgang, leserGruNi);
	}


	public void selectInvoice(int auslGruNi, String kursKb, int jahrgang, int leserGruNi, Date reminder) {
		WhereCondition wc = new WhereCondition(this);
		// Keeps reminders dated on or before the given date whose medium has no row in Rechnung.
		wc.append("Mahnung.Mahndatum <= " + getSqlCompareString(reminder) + " and " + "Mahnung" + ".MedienNi not in (select MedienNi from Rechnung)");
		extend(wc, auslGruNi, kursKb, jahrgang, leserGruNi);
	}


	/**
	 * Each filter is added only for a positive number or a non-empty course code, and the query is
	 * opened at the end, so calling this runs the query.
	 */
	private void extend(WhereCondition wc, int auslGruNi, String kursKb, int jahrgang, int leserGruNi) {
		if (auslGruNi > 0) {
			wc.append("Leser.AuslGruNi = " + auslGruNi);
		}
		if (kursKb != null && kursKb.length() > 0) {
			// quotes doubled to keep the literal intact
			wc.append("Leser.LeserNi in (select LeserNi from LeserKurse where KursKb = '" + kursKb.replace("'", "''") + "')");
		}
		if (jahrgang > 0) {
			wc.append("Leser.Jahrgang = " + jahrgang );
		}

		// order
		String orderString = " order by AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname, Leser.LeserNi, Mahnung.Rueckgabe";
		// With a course filter the list is sorted by reader name and reminder date; without one it
		// is grouped by lending group first.
		if (kursKb != null  && kursKb.length() > 0) {
			orderString = " order by Leser.Nachname, Leser.Vorname, Leser.LeserNi, Mahnung.Mahndatum";
		}

		if (leserGruNi > 0) {
			wc.append( "Leser.LeserGruNi = " + leserGruNi );
		}

		String queryString = getSelectString();
		// The where clause is added only when at least one condition was appended.
		if (wc.toString().length() > 0) {
			queryString = queryString + " where " + wc;
		}
		queryString = queryString + orderString;
		openQuery(queryString);
	}


	public void selectAll() {
		openQuery(getSelectString() +
				" order by " + "Katalog" + ".SortFolge" + ", " + "Leser" + ".Nachname" + ", " + "Leser" + ".Vorname");
	}


	private String getSelectString() {
		return "select * from (((Mahnung" +
				" left join Leser on Mahnung.LeserNi = Leser.LeserNi) left join Medien on Medien.MedienNi = Mahnung.MedienNi) left join Katalog on Katalog.KatalogNi = Medien.KatalogNi) left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi";
	}


	/**
	 * Compares with the value seen on the previous call and stores the current one, so call it
	 * once per row: groups 3, 3, 5 give true, false, true.
	 */
	public boolean isNewGroup() {
		int currentGroup = getInt("AuslGruNi");
		boolean isNew = currentGroup != previousGroup;
		previousGroup = currentGroup;
		return isNew;
	}


	public boolean isNewReader() {
		int currentReader = getInt("LeserNi");
		boolean isNew = currentReader != previousReader;
		previousReader = currentReader;
		return isNew;
	}


	public void selectForLeser(Identifier leserId) {
		openQuery(getSelectString() +
				" where " + "Leser" + ".LeserNi = " + leserId.getIntIdentifier() +
				" order by " + "Katalog" + ".SortFolge");
	}

	
}

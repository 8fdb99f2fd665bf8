/*
 * Builds SQL over loan rows in AuslK joined to reader, catalogue and lending-group rows, then
 * opens it so callers can walk the result. The select methods collect optional filters in a
 * WhereCondition through extend, add an ORDER BY and pass the text to openQuery. Only the
 * selectSlow path adds a return-date cutoff. isNewGroup and isNewReader remember the last id seen,
 * so they rely on one call per row in result order.
 */
package lib.data;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;

public class DoAuslKLeserKata extends DoAuslK
{
	private DoLeserAddOn doLeserAddOn= new DoLeserAddOn(this);
	private DoKataAddOn doKataAddOn= new DoKataAddOn(this);
	/**
	 * The starting value of -2 makes the first isNewReader or isNewGroup call report a change for
	 * any other id. Nothing in this class resets these fields between queries.
	 */
	private int previousReader= -2;
	private int previousGroup= -2;

	public DoAuslKLeserKata(DataObjectConstructionDetails docd)
	{
		super(docd);
	}
	
	public DoAuslKLeserKata(Connection connection)
	{
		super(connection);
	}
	
	@Override
	public String getTableName()
	{
		return "AuslK, Leser, Katalog"; //$NON-NLS-1$
	}

	public void selectSlow()
	{
		this.selectSlow(0);
	}

	public void selectSlow(int previewDays)
	{
		selectSlow(-1, null, null, -1, previewDays);
	}

	/**
	 * There is no date cutoff here, so with every filter off the query has no WHERE clause.
	 */
	public void select(int auslGruNi, String kursKb, String jahrgang, int leserGruNi)
	{
		extend(new WhereCondition(this), auslGruNi, kursKb, jahrgang, leserGruNi);
	}

	public void selectSlow(int auslGruNi, String kursKb, String jahrgang, int leserGruNi, int previewDays)
	{
		WhereCondition whereCondition= new WhereCondition(this);
		Date margin= MustCalendar.getTodaySqlDate();
		// Only a positive previewDays moves the cutoff past today. The 1000L keeps the product
		// long: 25 days is 2,160,000,000 ms, which is beyond the int range.
		if (previewDays > 0)
			margin= new Date(margin.getTime() + (1000L*60*60*24 * previewDays));
		// The comparison is strict, so with previewDays 7 a loan due exactly on today plus seven
		// days is excluded.
		whereCondition.append(new StringBuilder().append("AuslK.Rueckgabe < ").append(getSqlCompareString(margin)).toString()); //$NON-NLS-1$
				
		extend(whereCondition, auslGruNi, kursKb, jahrgang, leserGruNi);
	}
	
	/**
	 * Ids must be above zero and strings non-empty to count, so -1, 0, null and "" all mean no
	 * filter.
	 */
	private void extend(WhereCondition whereCondition, int auslGruNi, String kursKb, String jahrgang, int leserGruNi)
	{
		if (auslGruNi > 0)
			whereCondition.append(new StringBuilder().append("Leser.AuslGruNi = ").append(auslGruNi).toString()); //$NON-NLS-1$
		// Quotes are doubled for the SQL literal, so O'B becomes 'O''B'.
		if (kursKb != null && kursKb.length() > 0)
			whereCondition.append(new StringBuilder().append("Leser.LeserNi in (select LeserNi from LeserKurse where KursKb = '").append(kursKb.replace("'", "''")).append("')").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (jahrgang != null && jahrgang.length() > 0)
			whereCondition.append(new StringBuilder().append("Leser.Jahrgang = '").append(jahrgang.replace("'", "''")).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// With a course filter, the ordering drops the group and catalogue keys and sorts by
		// reader name only.
		String orderBy= " order by AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname, Leser.LeserNi, AuslK.Rueckgabe, Katalog.SortFolge"; //$NON-NLS-1$
		if (kursKb != null && kursKb.length() > 0)
		{
			 orderBy= " order by Leser.Nachname, Leser.Vorname, Leser.LeserNi, AuslK.Rueckgabe"; //$NON-NLS-1$
		}
		if (leserGruNi > 0)
			whereCondition.append(new StringBuilder().append("Leser.LeserGruNi = ").append(leserGruNi).toString()); //$NON-NLS-1$
		String query= getSelectString();
		if (whereCondition.toString().length() > 0)
			query= new StringBuilder().append(query).append(" where ").append(whereCondition).toString(); //$NON-NLS-1$
		query= new StringBuilder().append(query).append(orderBy).toString();
		
		openQuery(query);
	}
		
	public void selectAll()
	{
		openQuery(new StringBuilder().append(getSelectString()).append(" order by ").append("Katalog").append(".SortFolge").append(", ").append("Leser").append(".Nachname").append(", ").append("Leser").append(".Vorname").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	/**
	 * Left joins keep every loan row even when it has no matching reader, catalogue or group row;
	 * those columns then read as null.
	 */
	public String getSelectString()
	{
		return "select * from ((AuslK left join Leser on AuslK.LeserNi = Leser.LeserNi) left join Katalog on Katalog.KatalogNi = AuslK.KatalogNi) left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi"; //$NON-NLS-1$
	}

	/**
	 * These are inner joins, so only loans whose reader and catalogue entry meet in the same
	 * course through LeserKurse and KataKurse remain.
	 */
	public String getSelectStringKurse() // short cut method
	{
		return "select * from ((((AuslK join Leser on AuslK.LeserNi = Leser.LeserNi) join Katalog on Katalog.KatalogNi = AuslK.KatalogNi) join LeserKurse on LeserKurse.LeserNi = Leser.LeserNi and LeserKurse.Jahrgang = Leser.Jahrgang) join KataKurse on KataKurse.KatalogNi = AuslK.KatalogNi and KataKurse.Jahrgang = Katalog.Klassenstu and LeserKurse.KursKb = KataKurse.KursKb) join Kurse on Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = KataKurse.KursKb and Kurse.Jahrgang = Leser.Jahrgang"; //$NON-NLS-1$
	}

	public String getSelectStringKursePseudo() // short cut method
	{
		return "select * from (((AuslK join Leser on AuslK.LeserNi = Leser.LeserNi) join Katalog on Katalog.KatalogNi = AuslK.KatalogNi) join LeserKurse on LeserKurse.LeserNi = Leser.LeserNi and LeserKurse.Jahrgang = Leser.Jahrgang) join Kurse on Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = LeserKurse.KursKb and Kurse.Jahrgang = Leser.Jahrgang"; //$NON-NLS-1$
	}

	/**
	 * This stores the current AuslGruNi, so a second call on the same row returns false; ids 3, 3,
	 * 5 give true, false, true.
	 */
	public boolean isNewGroup()
	{
		int currentGroup= getInt("AuslGruNi"); //$NON-NLS-1$
		boolean result= currentGroup != previousGroup;
		previousGroup= currentGroup;
		return result;
	}

	public boolean isNewReader()
	{
		int currentReader= getInt("LeserNi"); //$NON-NLS-1$
		boolean result= currentReader != previousReader;
		previousReader= currentReader;
		return result;
	}

	public void selectForLeser(Identifier leserId)
	{
		selectForLeser(leserId, "Katalog.SortFolge"); //$NON-NLS-1$
	}
	
	public void selectForLeser(Identifier leserId, String orderBy)
	{
		selectForLeser(leserId, orderBy, null, null, 0);
	}

	/**
	 * orderBy is appended raw after ORDER BY and must be a valid column list. A null returnDate,
	 * an empty klassenStufe or an auslGruNi of 0 or less adds no filter.
	 */
	public void selectForLeser(Identifier leserId, String orderBy, Date returnDate, String klassenStufe, int auslGruNi)
	{
		WhereCondition wc= new WhereCondition(this);
		wc.append(new StringBuilder().append("Leser.LeserNi = ").append(leserId.getIntIdentifier()).toString()); //$NON-NLS-1$
		if (returnDate != null)
		{
			wc.appendLowerEqual("Rueckgabe", returnDate, this); //$NON-NLS-1$
		}
		if (klassenStufe != null && klassenStufe.length() > 0)
			wc.append("Leser.Jahrgang", klassenStufe); //$NON-NLS-1$
		if (auslGruNi > 0)
			wc.append("Leser.AuslGruNi", auslGruNi); //$NON-NLS-1$
		openQuery(new StringBuilder().append(getSelectString()).append(" where ").append(wc.toString()).append(" order by ").append(orderBy).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTitledFullName()
	{
		return doLeserAddOn.getTitledFullName("AkademGrad", "Nachname", "Vorname");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}

	/**
	 * NormPreis is used only when the price is exactly zero: Preis 0 with NormPreis 12.5 yields
	 * 12.5.
	 */
	public double getPrice()
	{
		double price= getDouble(A.PREIS);
		if (price == 0)
			price= getDouble("NormPreis"); //$NON-NLS-1$
		return price;
	}

	public String getRAKline1()
	{
    	return doKataAddOn.getRAKline1();
    }
}

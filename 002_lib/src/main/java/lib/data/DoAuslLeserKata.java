/*
 * Builds and opens SQL over loan rows in Ausleihe, joined through Medien to the catalogue and
 * through Leser to the lending group, for listing and walking loans. Filters come either from
 * plain arguments or from a KursChoices, which is reduced to its year and first course code before
 * the string-based methods run. extend and extendPreview append conditions to a shared
 * WhereCondition, and getOrderBy or the "T" sort picks the ordering. openQuery then runs the
 * result, and isNewGroup and isNewReader compare each row with the id kept from the previous call.
 */
package lib.data;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;

public class DoAuslLeserKata extends DoAusl
{
	private DoLeserAddOn doLeserAddOn= new DoLeserAddOn(this);
	private DoKataAddOn doKataAddOn= new DoKataAddOn(this);
	/**
	 * Both fields start at -2, so the first change check reports true for any other id. The select
	 * methods never reset them.
	 */
	private int previousReader= -2;
	private int previousGroup= -2;

	public DoAuslLeserKata(DataObjectConstructionDetails docd)
	{
		super(docd);
	}
	
	public DoAuslLeserKata(Connection connection)
	{
		super(connection);
	}

	@Override
	public String getTableName()
	{
		return "Ausleihe, Leser, Medien, Katalog"; //$NON-NLS-1$
	}

	public void selectSlow()
	{
		this.selectSlow(0);
	}

	public void selectSlow(int previewDays)
	{
		selectSlow(-1, null, null, -1, previewDays);
	}

	public void select(int auslGruNi, String kursKb, String jahrgang, int leserGruNi)
	{
		select(auslGruNi, kursKb, jahrgang, leserGruNi, null);
	}

	public void select(int auslGruNi, KursChoices kursChoices, int leserGruNi)
	{
		select(auslGruNi, kursChoices, leserGruNi, null);
	}

	/**
	 * Only the first course code is used. A null KursChoices or an empty code array leaves kursKb
	 * empty, which extend treats as no course filter.
	 */
	public void select(int auslGruNi, KursChoices kursChoices, int leserGruNi, String sort)
	{
		String kursKb= ""; //$NON-NLS-1$
		String jahrgang= ""; //$NON-NLS-1$
		if (kursChoices != null)
		{
			jahrgang= kursChoices.getJahrgang();
			String[] kurskbs= kursChoices.getKursKbs();
			if (kurskbs.length > 0)
			{
				kursKb= kurskbs[0];
			}
		}
		select(auslGruNi, kursKb, jahrgang, leserGruNi, sort);
	}
	
	/**
	 * A sort of "T" orders by catalogue, then by name. Any other value, null included, uses
	 * getOrderBy.
	 */
	public void select(int auslGruNi, String kursKb, String jahrgang, int leserGruNi, String sort)
	{
		WhereCondition whereCondition= new WhereCondition(this);
		extend(whereCondition, auslGruNi, kursKb, jahrgang, leserGruNi);
		String query= getSelectString();
		// WHERE is added only when extend appended something, so an unfiltered select reads every
		// loan.
		if (whereCondition.toString().length() > 0)
			query= new StringBuilder().append(query).append(" where ").append(whereCondition).toString(); //$NON-NLS-1$
		if ("T".equals(sort)) //$NON-NLS-1$
		{
			query= new StringBuilder().append(query).append(" order by Katalog.SortFolge, Leser.Nachname, Leser.Vorname").toString(); //$NON-NLS-1$
		}
		else
		{
			query= new StringBuilder().append(query).append(getOrderBy(kursKb, jahrgang, leserGruNi)).toString();
		}
		openQuery(query);
	}

	public void selectSlow(int auslGruNi, String kursKb, String jahrgang, int leserGruNi, int previewDays)
	{
		WhereCondition whereCondition= new WhereCondition(this);
		// The date cutoff goes in first and unconditionally, so selectSlow queries always have a
		// WHERE clause.
		extendPreview(whereCondition, previewDays);
		extend(whereCondition, auslGruNi, kursKb, jahrgang, leserGruNi);
		String query= getSelectString();
		if (whereCondition.toString().length() > 0)
			query= new StringBuilder().append(query).append(" where ").append(whereCondition).toString(); //$NON-NLS-1$
		query= new StringBuilder().append(query).append(getOrderBy(kursKb, jahrgang, leserGruNi)).toString();
		openQuery(query);
	}

	public void selectSlow(int auslGruNi, KursChoices kursChoices, int leserGruNi, int previewDays)
	{
		String kursKb= ""; //$NON-NLS-1$
		String jahrgang= ""; //$NON-NLS-1$
		if (kursChoices != null)
		{
			jahrgang= kursChoices.getJahrgang();
			String[] kurskbs= kursChoices.getKursKbs();
			if (kurskbs.length > 0)
			{
				kursKb= kurskbs[0];
			}
		}
		selectSlow(auslGruNi, kursKb, jahrgang, leserGruNi, previewDays);
	}

	/**
	 * This is public so callers can add the cutoff to their own WhereCondition. The cutoff is
	 * today, or today plus previewDays when that is positive: 3 days adds 3 x 86,400,000 =
	 * 259,200,000 ms, computed in long via 1000L.
	 */
	public void extendPreview(WhereCondition whereCondition, int previewDays)
	{
		Date margin= MustCalendar.getTodaySqlDate();
		if (previewDays > 0)
			margin= new Date(margin.getTime() + (1000L*60*60*24 * previewDays));
		// The comparison is strictly less-than, so a loan due on the cutoff day is not included.
		whereCondition.append(new StringBuilder().append("Ausleihe.Rueckgabe < ").append(getSqlCompareString(margin)).toString()); //$NON-NLS-1$
	}

	/**
	 * The values -1, 0, null and "" each disable their filter. Quotes in the course code and year
	 * are doubled, so O'B becomes 'O''B'.
	 */
	private void extend(WhereCondition whereCondition, int auslGruNi, String kursKb, String jahrgang, int leserGruNi)
	{
		if (auslGruNi > 0)
			whereCondition.append(new StringBuilder().append("Leser.AuslGruNi = ").append(auslGruNi).toString()); //$NON-NLS-1$
		if (kursKb != null && kursKb.length() > 0)
			whereCondition.append(new StringBuilder().append("Leser.LeserNi in (select LeserNi from LeserKurse where KursKb = '").append(kursKb.replace("'", "''")).append("')").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (jahrgang != null && jahrgang.length() > 0)
			whereCondition.append(new StringBuilder().append("Leser.Jahrgang = '").append(jahrgang.replace("'", "''")).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (leserGruNi > 0)
			whereCondition.append(new StringBuilder().append("Leser.LeserGruNi = ").append(leserGruNi).toString()); //$NON-NLS-1$
	}
	
	/**
	 * A non-empty kursKb switches to ordering by reader name and return date, without the group or
	 * catalogue keys.
	 */
	private String getOrderBy(String kursKb, String jahrgang, int leserGruNi)
	{
		String orderBy= " order by AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname, Leser.LeserNi, Ausleihe.Rueckgabe, Katalog.SortFolge"; //$NON-NLS-1$
		if (kursKb != null && kursKb.length() > 0)
		{
			orderBy= " order by Leser.Nachname, Leser.Vorname, Leser.LeserNi, Ausleihe.Rueckgabe"; //$NON-NLS-1$
		}
		return orderBy;
	}

	public void selectAll()
	{
		selectAll("Katalog.SortFolge, Leser.Nachname, Leser.Vorname"); //$NON-NLS-1$
	}

	/**
	 * oderBy is appended raw after ORDER BY and must be valid SQL ordering text.
	 */
	public void selectAll(String oderBy)
	{
		openQuery(new StringBuilder().append(getSelectString()).append(" order by ").append(oderBy).toString()); //$NON-NLS-1$
	}

	/**
	 * Catalogue rows are reached through Medien, not directly from Ausleihe. All joins are left
	 * joins, so loans missing a medium, reader or catalogue entry still appear with null columns.
	 */
	public String getSelectString()
	{
		return "select * from (((Ausleihe left join Leser on Ausleihe.LeserNi = Leser.LeserNi) left join Medien on Medien.MedienNi = Ausleihe.MedienNi) left join Katalog on Katalog.KatalogNi = Medien.KatalogNi) left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi"; //$NON-NLS-1$
	}

	/**
	 * Inner joins require the reader and the catalogue entry to share a course and year via
	 * LeserKurse and KataKurse.
	 */
	public String getSelectStringKurse() // short cut method
	{
		return "select * from (((((Ausleihe join Leser on Ausleihe.LeserNi = Leser.LeserNi) join Medien on Medien.MedienNi = Ausleihe.MedienNi) join Katalog on Katalog.KatalogNi = Medien.KatalogNi) join LeserKurse on LeserKurse.LeserNi = Leser.LeserNi and LeserKurse.Jahrgang = Leser.Jahrgang) join KataKurse on KataKurse.KatalogNi = Medien.KatalogNi and KataKurse.Jahrgang = Katalog.Klassenstu and LeserKurse.KursKb = KataKurse.KursKb) join Kurse on Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = KataKurse.KursKb and Kurse.Jahrgang = Leser.Jahrgang"; //$NON-NLS-1$
	}

	/**
	 * KataKurse is left out, so any loan of a reader enrolled in a course for their year
	 * qualifies, whatever the catalogue entry.
	 */
	public String getSelectStringKursePseudo() // short cut method
	{
		return "select * from ((((Ausleihe join Leser on Ausleihe.LeserNi = Leser.LeserNi) join Medien on Medien.MedienNi = Ausleihe.MedienNi) join Katalog on Katalog.KatalogNi = Medien.KatalogNi) join LeserKurse on LeserKurse.LeserNi = Leser.LeserNi and LeserKurse.Jahrgang = Leser.Jahrgang) join Kurse on Kurse.KursKb = LeserKurse.KursKb and Kurse.KursKb = LeserKurse.KursKb and Kurse.Jahrgang = Leser.Jahrgang"; //$NON-NLS-1$
	}

	public boolean isNewGroup()
	{
		int currentGroup= getInt("AuslGruNi"); //$NON-NLS-1$
		boolean result= currentGroup != previousGroup;
		previousGroup= currentGroup;
		return result;
	}

	/**
	 * This stores the current LeserNi as it compares, so call it once per row: reader ids 8, 8, 9
	 * give true, false, true.
	 */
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
	 * The reader id is mandatory and is inserted as a number. returnDate, klassenStufe and
	 * auslGruNi add filters only when non-null, non-empty or above zero.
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
	 * A zero price falls back to NormPreis, so 0 and 9.9 give 9.9. Any non-zero price, negative
	 * included, is returned as is.
	 */
	public double getPrice()
	{
		double price= getDouble(A.PREIS);
		if (price == 0)
			price= getDouble("NormPreis"); //$NON-NLS-1$
		return price;
	}

	public String getSignatureMax()
	{
		return doKataAddOn.getSignatureMax();
	}
	
	public String getRAKline1()
	{
    	return doKataAddOn.getRAKline1();
    }
}

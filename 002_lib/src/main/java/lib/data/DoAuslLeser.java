/*
 * Queries loan rows in Ausleihe together with their reader, lending group and medium, filtered by
 * catalogue entry. Name formatting is delegated to DoLeserAddOn.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;

public class DoAuslLeser extends DoAusl
{
	private DoLeserAddOn doLeserAddOn= new DoLeserAddOn(this);

	public DoAuslLeser(ExtendedDataObjectConstructionDetails edocd)
	{
		super(edocd);
	}
	
	public DoAuslLeser(Connection connection)
	{
		super(connection);
	}

	@Override
	public String getTableName()
	{
		return "Ausleihe, AuslGrupp, Medien, Leser"; //$NON-NLS-1$
	}

	/**
	 * Left joins keep loans that lack a reader, group or medium row.
	 */
	public String getSelectString()
	{
		return "select * from ((Ausleihe left join Leser on Ausleihe.LeserNi = Leser.LeserNi) left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi) left join Medien on Medien.MedienNi = Ausleihe.MedienNi"; //$NON-NLS-1$
	}

	/**
	 * Restricts the rows to media of one catalogue entry; katalogNi is inserted as a number.
	 */
	public void selectForKata(int katalogNi, String orderBy)
	{
		WhereCondition wc= new WhereCondition(this);
		wc.append(new StringBuilder().append("Medien.KatalogNi = ").append(katalogNi).toString()); //$NON-NLS-1$
		select(wc, orderBy);
	}

	/**
	 * This always writes WHERE, so wc must hold at least one condition. It returns whatever
	 * openQuery reports.
	 */
	@Override
	public boolean select(WhereCondition wc, String orderBy)
	{
		return openQuery(new StringBuilder().append(getSelectString()).append(" where ").append(wc.toString()).append(" order by ").append(orderBy).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getTitledFullName()
	{
		return doLeserAddOn.getTitledFullName("AkademGrad", "Nachname", "Vorname");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}
}

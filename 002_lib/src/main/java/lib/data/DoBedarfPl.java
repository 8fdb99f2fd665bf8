/*
 * Maps demand plan header rows in table BedarfPl and finds the plan currently being worked on.
 * getApplicableIdentifierValueInt returns the newest plan with status 0 or 1. delete first removes
 * the plan's rows in BedarPos and in DoBestellP's table through lazily created helper objects,
 * then deletes the header itself.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

public class DoBedarfPl extends DataObject
{
	public static final String TABLE_NAME= "BedarfPl"; //$NON-NLS-1$

	public static final AbstractAttribute[] attributes= new AbstractAttribute[]
	{
		new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Titel der Bedarfsplanung", "BedarfPlBz", 254), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Schuljahr", "Schuljahr", 254), //$NON-NLS-1$ //$NON-NLS-2$
		new DateAttribute("Erfassungsdatum", "ErfassDat"), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20), //$NON-NLS-1$ //$NON-NLS-2$
		new CharAttribute("Status", "BearStatus", 1), //$NON-NLS-1$ //$NON-NLS-2$
		new DateAttribute("Bestelldatum", "Bestellung"), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Bestellnummer", "BestellNr", 20), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Titel der Bestellliste", "BestliTit", 254), //$NON-NLS-1$ //$NON-NLS-2$
		new VarcharAttribute("Untertitel der Bestellliste", "BestliUtit", 254) //$NON-NLS-1$ //$NON-NLS-2$
	};

	public static final Index[] indices= new Index[]
	{
		new Index
		(
			new IndexItem[]
			{
				new IndexItem("BedarfPlNi", 0) //$NON-NLS-1$
			},
			1
		),
		new Index
		(
			new IndexItem[]
			{
				new IndexItem("ErfassDat", 0) //$NON-NLS-1$
			},
			0
		)
	};

	/**
	 * Each helper is created on the first delete and reused afterwards; both use this object's
	 * connection.
	 */
	private DoBedarPos doBedarPos;
	private DoBestellP doBestellP;

	/* Konstruktoren */
	
	public DoBedarfPl()
	{
		super(Global.getInstance());
	}

	public DoBedarfPl(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	public DoBedarfPl(Connection connection)
	{
		super(connection);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes()
	{
		return attributes;
	}

	@Override
	public Index[] getIndices()
	{
		return indices;
	}

	/**
	 * Rows are sorted by ErfassDat descending, so the first row is the most recently captured plan
	 * with BearStatus "0" or "1". A result of -1 means none matched, and the query is closed on
	 * both paths.
	 */
	public int getApplicableIdentifierValueInt()
	{
		WhereCondition wc= new WhereCondition(this);
		wc.append("BearStatus", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.appendOr("BearStatus", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		select("*", wc, "ErfassDat desc"); //$NON-NLS-1$ //$NON-NLS-2$
		if (nextRow())
		{
			closeQuery();
			return getIdentifyValueInt();
		}
		closeQuery();
		return -1;
	}

	/**
	 * Child rows are deleted first, keyed on this plan's id, and then super.delete removes the
	 * header. Only super.delete's result is returned, so the results of the child deletes are not
	 * reported.
	 */
	@Override
	public boolean delete()
	{
		// delete all data belonging to this bedarfsplanung number
		if (doBedarPos == null)
		{
			// register is called once per helper, when it is created.
			register(doBedarPos= new DoBedarPos(getConnection()));
		}
		doBedarPos.deleteAll(getIdentifyValueInt());
		if (doBestellP == null)
		{
			register(doBestellP= new DoBestellP(getConnection()));
		}
		doBestellP.deleteAll(getIdentifyValueInt());
		return super.delete();
	}
}

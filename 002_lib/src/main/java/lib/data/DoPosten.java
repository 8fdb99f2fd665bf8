/*
 * Maps the Posten table, whose rows have a POSTEN_KB key, a name of up to 60 characters, a price
 * and a boolean flag. hasGotAnyRecord tests whether the table has any rows at all.
 * getDeletionHindrance uses a lazily created DoLeserPostn on the same connection to report whether
 * reader entries still use a key.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/** DataObject representing Table 'Posten'. */
public final class DoPosten extends DataObject
{
	/** Table name. */
	public final static String TABLE_NAME = "Posten";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{ 
            A.POSTEN_KB, 
            new VarcharAttribute("Standardpostenbezeichnung", "PostenBez", 60),
            A.PREIS,
            new BooleanAttribute("Aktiv wenn bei Leser nicht abgew\u00e4hlt", "AktivNiNei")
		};
	
	/** Normated indices for this table. */
	public final static Index[] indices =
		{
      		new Index(new IndexItem[] { 
    				new IndexItem(A.POSTEN_KB) }, 
    				1)
		};
	
	/**
	 * Created on the first deletion check and registered with this object, then reused.
	 */
	private DoLeserPostn doLeserPostn;
	
	public DoPosten()
	{
		this(Global.getInstance());
	}
	
	public DoPosten(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}
	
	/** Constructor using an exiting and therefore shared connection. */
	public DoPosten(Connection connection)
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
	 * Builds a two-part identifier with kursKb first and jahrgang second and loads by it; it
	 * returns whatever that load returns.
	 */
	public boolean load(String kursKb, String jahrgang)
	{
		return load(new Identifier(new Object[] {kursKb, jahrgang}));
	}
	
	/** Returns true if the table contains any record. */
	public boolean hasGotAnyRecord()
	{
		// Selects only the key column from the whole table and is true as soon as the query finds
		// one row; an empty table gives false.
		return isQueryFindingRecords("select " + A.POSTEN_KB.getFieldName() + " from " + getTableName());
	}
	
	/**
	 * Looks up DoLeserPostn by its KursKb field using the string identifier. A match adds one
	 * hint, the resource text for Leser, and an empty container means nothing blocks the deletion.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier)
	{
    	HintContainer hc = new HintContainer();
		if (doLeserPostn == null)
		{
			register(doLeserPostn = new DoLeserPostn(getConnection()));
		}
		if (doLeserPostn.contains("KursKb", identifier.getStringIdentifier()))
		{
			hc.addHint(R.getString("Leser"));
		}
		return hc;
	}

}

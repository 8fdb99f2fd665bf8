/*
 * Maps the Nichtverf table, whose rows hold an identifier, a name, two period values in days and a
 * sort position. Before a row is deleted, getDeletionHindrance uses a lazily created DoMedien
 * object on the same connection to check whether any media record still refers to it.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/** DataObject representing Table 'Nichtverf'. */
public final class DoNichtVf extends DataObject
{
	/** Table name. */
	public final static String TABLE_NAME = "Nichtverf";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{ 
            A.NICHTVF_NI,
            A.NICHTVF_BZ,
            new NumericAttribute("Ausnahme-Ausleihfrist in Tagen", "Frist"),
            new NumericAttribute("Ausnahme-Verl\u00e4ngerungsfrist in Tagen", "FristVerl"),
            A.SORTPOS
		};
	
	/** Normated indices for this table. */
	public final static Index[] indices =
		{
      		new Index(new IndexItem[] { 
    				new IndexItem(A.NICHTVF_NI) }, 
    				1),
		    new Index( new IndexItem[] {
		    		new IndexItem(A.SORTPOS), 
                    new IndexItem("NichtVfBz", 0) },
                    0
            )
		};
	
	/**
	 * Created on the first deletion check, registered with this object, and reused for later
	 * checks.
	 */
	private DoMedien doMedienForUseCheck;
	
	public DoNichtVf()
	{
		this(Global.getInstance());
	}
	
	public DoNichtVf(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}
	
	/** Constructor using an exiting and therefore shared connection. */
	public DoNichtVf(Connection connection)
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
     * Returns an empty container when no DoMedien row holds the identifier's integer value in
     * NICHTVF_NI. Otherwise it adds a single hint, the resource text for Exemplare.
     */
    public HintContainer getDeletionHindrance(Identifier identifier)
    {
    	HintContainer hc = new HintContainer();
		if (doMedienForUseCheck == null)
		{
			register(doMedienForUseCheck = new DoMedien(getConnection()));
		}
		if (doMedienForUseCheck.contains(A.NICHTVF_NI, identifier.getIntIdentifier()))
		{
			hc.addHint(R.getString("Exemplare"));
		}
    	return hc;
    }
	
}

/*
 * Maps the Projekt table, where each row has an internal number ProjektNi, a name ProjektBz of up
 * to 60 characters and a sort position. It declares two indices, one on ProjektNi alone with flag
 * 1 and one on SORTPOS then ProjektBz with flag 0. It adds no behaviour beyond naming its table,
 * attributes and indices for DataObject.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/** DataObject representing Table 'Projekt'. */
public final class DoProjekt extends DataObject
{
	/** Table name. */
	public final static String TABLE_NAME = "Projekt";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{ 
            new NumericAttribute("Projekt, interne Nummer", "ProjektNi"),
            new VarcharAttribute("Projekt", "ProjektBz", 60),
            A.SORTPOS
		};
	
	/** Normated indices for this table. */
	public final static Index[] indices =
		{
      		new Index(new IndexItem[] { 
    				new IndexItem("ProjektNi", 0) }, 
    				1),
	        new Index(new IndexItem[] { 
    				new IndexItem(A.SORTPOS), 
                    new IndexItem("ProjektBz", 0) }, 
                0)
		};

	public DoProjekt()
	{
		// Builds on the global construction details, so it matches the
		// DataObjectConstructionDetails constructor called with that instance.
		this(Global.getInstance());
	}
	
	public DoProjekt(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	/** Constructor using an exiting and therefore shared connection. */
	public DoProjekt(Connection connection)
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

}

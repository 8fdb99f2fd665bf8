/*
 * Maps the ParamUser table, keyed by BenutzerId and ParmId together, which holds one text value
 * per pair in PaWert. As in DoParam, a single class-wide instance made by create() and cleared by
 * destroy() backs the private getState and setState helpers, which store flags as the texts true
 * and false.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;

import java.sql.Connection;

import lib.common.Global;

/** DataObject representing Table 'ParamUser'. */
public final class DoParamUser extends DataObject
{
	/** Name of field for text value. */
	private final static String valueColumnName = "PaWert";

    /**
     * Shared by the static helpers; it is null before create() and after destroy().
     */
    private static DataObject staticParameter;

	/** Table name. */
	public final static String TABLE_NAME = "ParamUser";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{ 
	        new CharAttribute("Benutzer-ID", "BenutzerId", 20),
	        new CharAttribute("Parameter-Id", "ParmId", 20),
	        new MemoAttribute("Parameterwert", valueColumnName)
		};
	
	/** Normated indices for this table. */
	public final static Index[]	indices =
		{
			new Index(new IndexItem[] { 
					new IndexItem("BenutzerId", 0), 
					new IndexItem("ParmId", 0) }, 
					1 )
		};
	
	/**
	 * Replaces any earlier shared instance with a new one built on the global construction
	 * details.
	 */
	public static void create()
	{
		staticParameter = new DoParamUser();
	}
	
	public static void destroy()
	{
		staticParameter = null;
	}

	public DoParamUser()
	{
		this(Global.getInstance());
	}
	
	public DoParamUser(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	/** Constructor using an exiting and therefore shared connection. */
	public DoParamUser(Connection connection)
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
	 * Reads PaWert from whatever row is current on the shared object. It returns false if create()
	 * has not run or the text differs from exactly true.
	 */
	private static boolean getState()
	{
		if (staticParameter != null && staticParameter.getText(valueColumnName).equals("true"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Requires create() to have run, since staticParameter is used without a null check. Only
	 * parmId is passed to updateOrInsert, and the value is stored as the text true or false.
	 */
	private static void setState(String parmId, boolean state)
	{
		if (state)
		{
			staticParameter.updateOrInsert(parmId, valueColumnName, "true");
		}
		else
		{
			staticParameter.updateOrInsert(parmId, valueColumnName, "false");
		}
	}
}

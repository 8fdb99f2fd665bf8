/*
 * Maps the Parameter table, whose rows pair a parameter id with a text value in PaWert. One
 * class-wide DoParam instance is made by create() and dropped by destroy(). The private getState
 * and setState read and write boolean flags through that instance as the texts true and false.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;

import java.sql.Connection;

import lib.common.Global;

/** DataObject representing Table 'Parameter'. */
public final class DoParam extends DataObject
{
	/** Name of field for text value. */
	private final static String valueColumnName = "PaWert";

    /**
     * Shared by the static helpers; it is null until create() runs and becomes null again after
     * destroy().
     */
    private static DataObject staticParameter;

	/** Table name. */
	public final static String TABLE_NAME = "Parameter";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{
	        A.PARM_ID,
	        new MemoAttribute("Parameterwert", valueColumnName)
		};
	
	/** Normated indices for this table. */
	public final static Index[]	indices =
		{
			new Index(new IndexItem[] { 
				new IndexItem(A.PARM_ID, 0) }, 
				1 )
		};
	
	public static void create()
	{
		staticParameter = new DoParam();
	}
	
	public static void destroy()
	{
		staticParameter = null;
	}

	public DoParam()
	{
		this(Global.getInstance());
	}
	
	public DoParam(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	/** Constructor using an exiting and therefore shared connection. */
	public DoParam(Connection connection)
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
	
	private static String bufferedLendKey, bufferedProlongKey, bufferedReturnKey;
	
	/**
	 * Reads PaWert from the shared object's current row without selecting by id. It returns false
	 * when create() has not run or when the text is anything but exactly true; for example, TRUE
	 * gives false.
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
	 * create() must have run first, because staticParameter is dereferenced without a null check.
	 * The flag is written under parmId as the text true or false through updateOrInsert.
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

/*
 * Sets up a table window for editing interest groups as DoInterKreis records, with the InterKreis
 * and sort-position columns; the window is obtained through the inherited getOrCreateMainInstance.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoInterKreis;
import lib.data.DoKata;

/**
 * Administration of interessenskreise (interest groups) 
 */
public final class FrInterKreis extends DataTableAdministration 
{
	public static FrInterKreis getOrCreateMainInstance()
	{
		return (FrInterKreis)getOrCreateMainInstance(FrInterKreis.class);
	}
	
	private DoKata doKata;
		
	public FrInterKreis()
	{
		setTitle(R.getString("Interessenskreise"));
	}
	
	protected DataObject getAssignedDataObject()
	{
		return new DoInterKreis();
	}
	
	protected String[] getColumnNames()
	{
		return new String[] { "InterKreis", A.SORTPOS.getFieldName() };
	}
	
	/**
	 * Always returns false, so no interest group is reported as in use.
	 */
	protected boolean isInUse(Identifier keyIdentifier)
	{
		return false;
	}
}

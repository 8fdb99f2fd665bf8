package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoClosed extends DataObject {
	
	/**
	 * Library closing periods. DtClosedTo allows a period to span several days.
	 */
	public final static String tableName = "Closed";
	
	public final static AbstractAttribute[] attributes = new AbstractAttribute[] 
	{
		new NumericAttribute("Schließungnummer intern", "ClosedNi"),
		new DateAttribute("Schließungsdatum", "DtClosed"),
		new DateAttribute("Schließungsdatum bis", "DtClosedTo"),
		new VarcharAttribute("Schließungsgrund", "ClosedBz", 60),
	};
	
	public final static Index[] indices = new Index[] 
	{
		new Index(new IndexItem[] {new IndexItem("ClosedNi", 0) }, 1),
		new Index(new IndexItem[] {new IndexItem("DtClosed", 0) }, 0),
	};
	
	public DoClosed() {
		this(Global.getInstance());
	}
	
	public DoClosed(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}
	
	/**
	 * @param dcOwner the shared connection for this DoClosed
	 */
	public DoClosed(Connection dcOwner) {
		super(dcOwner);
	}
	
	/**
	 * @return the name of the corresponding DB table
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * @return the attributes of the corresponding DB table
	 */
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	
	/**
	 * @return the indices of the corresponding DB table
	 */
	public Index[] getIndices() {
		return indices;
	}
	
}

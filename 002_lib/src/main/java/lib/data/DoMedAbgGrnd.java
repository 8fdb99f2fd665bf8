/*
 * Maps the table of reasons a medium left the stock, each with a number, a description of up to 60
 * characters and a sort position. It only declares table name, columns and indices for the base
 * class; callers use its inherited operations.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoMedAbgGrnd extends DataObject {

	/**
	 * The table name is the string below, not the class name, so queries go to that table.
	 */
	public final static String TABLE_NAME = "MedAbgGrNi";
	/**
	 * Columns and indices are private here, so other classes can reach them only through
	 * getAttributes and getIndices.
	 */
	private final static AbstractAttribute[] attributes = { 
		A.MED_ABG_GRND_NI, 
		new VarcharAttribute("Abgangsgrund-Bezeichnung", "MedAbgGrBz", 60),
		A.SORTPOS
	};
	private final static Index[] indices = {
		new Index(new IndexItem[] {new IndexItem(A.MED_ABG_GRND_NI)}, 1),
		new Index(new IndexItem[] {new IndexItem(A.SORTPOS), new IndexItem("MedAbgGrBz")}, 0)
	};


	public DoMedAbgGrnd() {
		super(Global.getInstance());
	}


	public DoMedAbgGrnd(DataObjectConstructionDetails details) {
		super(details);
	}
	

	public DoMedAbgGrnd(Connection con) {
		super(con);
	}


	public String getTableName() {
		return TABLE_NAME;	
	}

	
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	

	public Index[] getIndices() {
		return indices;
	}
		
}

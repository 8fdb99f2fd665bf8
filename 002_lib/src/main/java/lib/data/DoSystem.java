/*
 * Describes the Systematik table: a fixed-length SystemId of size 30 and a variable-length
 * description SystemBz of size 254, with one index on SystemId. The no-argument constructor
 * delegates with the global instance, and the getters return the shared static arrays, so altering
 * their elements would affect every instance.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * systemization
 */
public final class DoSystem extends DataObject {

	public final static String TABLE_NAME = "Systematik";
	
	public final static AbstractAttribute[] attributes = {
		new CharAttribute("Systematik", "SystemId", 30),
		new VarcharAttribute("Bezeichnung der Systematik", "SystemBz", 254)
	};

	public final static Index[] indices = {
		new Index(new IndexItem[]{new IndexItem("SystemId", 0)}, 1),
	};

	
	public DoSystem() {
		this(Global.getInstance());
	}
	
	public DoSystem(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
	public DoSystem(Connection connection) {
		super(connection);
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

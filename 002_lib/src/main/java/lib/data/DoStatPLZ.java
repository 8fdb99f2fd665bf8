/*
 * Maps rows of the StatPLZ table, cumulating reader statistics per key and postal code. The
 * attributes and the single index are those of CumulationDo plus the PLZ column, and set stores
 * the inherited key and values before writing the Key's zip code.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

public final class DoStatPLZ extends UserCumulationDo {

	public final static String TABLE_NAME = "StatPLZ";

	public static class Key extends BasicUserStatisticKey {
    
		public String zipCode;

		public Key(Date date) {
			super(date);
		}

		/**
		 * Appends the zip code to the inherited key text, so a null zipCode prints as "-null".
		 */
		public String toString() {
			String result = super.toString();
			result += "-" + zipCode;
			return result;
		}

	}

	public final static AbstractAttribute[] attributes = AbstractAttribute
			.concat(new AbstractAttribute[][]{ CumulationDo.attributes, new AbstractAttribute[] { A.PLZ }});

	public final static Index[] indices = { new Index(IndexItem.concat(new IndexItem[][]{CumulationDo.INDEX_ITEMS, new IndexItem[]{
			new IndexItem(A.PLZ) }}), 1) };

	public DoStatPLZ() {
		super(Global.getInstance());
	}

	public DoStatPLZ(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
	public DoStatPLZ(Connection connection) {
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

	/**
	 * Calls the superclass first, then writes zipCode into the PLZ column as text.
	 */
	public void set(Key key, BasicUserStatisticValues values) {
		super.set(key, values);
		setText(A.PLZ, key.zipCode);
	}

}

/*
 * Maps rows of the StatLesGru table, where each row cumulates reader statistics per key and reader
 * group number. The attributes and the single index extend those of CumulationDo by the group
 * column, and set writes the inherited key and values through the superclass before storing the
 * group number from the Key.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

/**
 * Statistics for reader groups
 *
 */
public final class DoStatLesGru extends UserCumulationDo {

	public final static String TABLE_NAME = "StatLesGru";

	public static class Key extends BasicUserStatisticKey {
    
		public int leserGruNi;

		public Key(Date date) {
			super(date);
		}

		/**
		 * Appends the group number to the inherited key text, e.g. "-7" for group 7.
		 */
		public String toString() {
			String result = super.toString();
			result += "-" + leserGruNi;
			return result;
		}

	}

	public final static AbstractAttribute[] attributes = AbstractAttribute
    		.concat(new AbstractAttribute[][]{ CumulationDo.attributes, new AbstractAttribute[]{ A.LESERGRUNI }});

	public final static Index[] indices = { new Index(IndexItem.concat(new IndexItem[][]{CumulationDo.INDEX_ITEMS, new IndexItem[]{
			new IndexItem(A.LESERGRUNI) }}), 1) };

	public DoStatLesGru() {
		super(Global.getInstance());
	}

	public DoStatLesGru(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
	public DoStatLesGru(Connection connection) {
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
	 * The superclass call comes first so the base columns are filled before the group column.
	 */
	public void set(Key key, BasicUserStatisticValues values) {
		super.set(key, values);
		setInt(A.LESERGRUNI, key.leserGruNi);
	}

}

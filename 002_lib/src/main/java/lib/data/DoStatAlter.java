/*
 * Maps rows of the StatAlter table: the cumulation columns taken from CumulationDo plus an age and
 * a sex column, all covered by a single index. A caller fills a Key with a date, age and sex and
 * passes it with the values to set, which writes the inherited columns before the two extra ones.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

public final class DoStatAlter extends UserCumulationDo {

	public final static String TABLE_NAME = "StatAlter";

	public static class Key extends BasicUserStatisticKey {
		
		public int age;
		public String sex;
		
		public Key(Date date) {
			super(date);
		}
		
		/**
		 * Appends sex and age to the inherited key text, so sex "w" and age 34 give the base text
		 * followed by "-w-34".
		 */
		public String toString() {
			return super.toString() + "-" + sex + "-" + String.valueOf(age);
		}
	}
	
	public final static AbstractAttribute[] attributes = AbstractAttribute
			.concat(new AbstractAttribute[][] { CumulationDo.attributes, new AbstractAttribute[] { A.ALTER, A.GESCHLECHT }});

	public final static Index[] indices = { new Index(IndexItem.concat(new IndexItem[][]{CumulationDo.INDEX_ITEMS, new IndexItem[]{
			new IndexItem(A.ALTER), new IndexItem(A.GESCHLECHT)} }), 1) };

	public DoStatAlter() {
		super(Global.getInstance());
	}

	public DoStatAlter(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
	public DoStatAlter(Connection connection) {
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

	public void set(Key key, BasicUserStatisticValues values) {
		super.set(key, values);
		setText(A.GESCHLECHT, key.sex);
		setInt(A.ALTER, key.age);
	}

}

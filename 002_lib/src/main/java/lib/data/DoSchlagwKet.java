/*
 * Maps the SchlagwKet table, which holds a single text column of up to 191 characters that is also
 * the key of its only index. It adds typed access to that column and a bulk delete.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;

import lib.common.Global;

public final class DoSchlagwKet extends DataObject {
	public static final String TABLE_NAME = "SchlagwKet";

	public static final AbstractAttribute[] attributes = {
			new CharAttribute("Schlagwortkette", "SchlagwKet", 191)
	};

	public static final Index[] indices = {
			new Index(new IndexItem[] {
					new IndexItem("SchlagwKet", 0)
			}, 1),

	};

	public DoSchlagwKet() {
		this(Global.getInstance());
	}

	public DoSchlagwKet(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoSchlagwKet(Connection connection) {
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

	public String getSchlagwortkette() {
		return getText("SchlagwKet");
	}

	public void setSchlagwortkette(final String schlagwortkette) {
		setText("SchlagwKet", schlagwortkette);
	}

	/**
	 * Passes the condition text "ALL" to the inherited deleteFreeConditioned, which decides how
	 * that text becomes a delete; the returned result is discarded.
	 */
	public void deleteAll() {
		deleteFreeConditioned("ALL");
	}
}

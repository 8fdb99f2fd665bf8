/*
 * Maps the counter table: one row per entity name of up to 30 characters, with the last number
 * handed out for it.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * The id counters: one row per entity (table) with the last id handed out by the IdManager.
 */
public final class DoIdent extends DataObject {
	public static final String TABLE_NAME = "IdentCnt";

	public static final AbstractAttribute[] attributes = {
		new VarcharAttribute("Entität", "Entity", 30),
		new NumericAttribute("Zuletzt vergebene Nummer", "IdentNr")
	};

	/**
	 * A unique index on the entity name, so the table holds at most one counter row per entity.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem("Entity") }, Index.UNIQUE)
	};

	public DoIdent() {
		this(Global.getInstance());
	}

	public DoIdent(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoIdent(Connection connection) {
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

/*
 * Declares the ChangeLog table and appends one row per recorded change. Each row holds the table
 * name, key string, action, encoded column values and the current time under a newly allocated
 * change number.
 */
package de.lorvatra.dataobj;

import java.sql.Timestamp;

/**
 * Table ChangeLog: the changes waiting to be sent to the web catalogue (HTTP synchronisation),
 * one row per insert, update or delete.
 */
public class DoChangeLog extends DataObject {

	public static final String TABLE_NAME = "ChangeLog";

	public static final AbstractAttribute[] attributes = {
		new NumericAttribute("Änderung, interne Nummer", "ChangeNi"),
		new VarcharAttribute("Tabelle", "TableName", 30),
		new VarcharAttribute("Schlüssel", "IDString", 254),
		new VarcharAttribute("Aktion", "ActionID", 10),
		new MemoAttribute("Spaltenwerte", "ColValues"),
		new TimestampAttribute("Zeitpunkt der Änderung", "ChangeAt")
	};

	/**
	 * DbModifier names these ChangeLog_UK0 on ChangeNi and ChangeLog_IX1 on ChangeAt.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem("ChangeNi") }, Index.UNIQUE),
		new Index(new IndexItem[] { new IndexItem("ChangeAt") }, 0)
	};

	public DoChangeLog(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	/** Records a change: action is "insert", "update" or "delete". */
	synchronized void log(String tableName, String action, String idString, String colValues) {
		newRowWithNextIdentifierAllocation();
		setText("TableName", tableName);
		setText("IDString", idString);
		setText("ActionID", action);
		setText("ColValues", colValues);
		// The time comes from the local clock when the change is logged; callers can't pass it in.
		setTimestamp("ChangeAt", new Timestamp(System.currentTimeMillis()));
		save();
	}

	public void deleteAll() {
		deleteFreeConditioned("");
	}
}

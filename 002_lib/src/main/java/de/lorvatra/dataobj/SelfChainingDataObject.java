package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * A table whose rows form a tree: each row names its superordinate row (0 for the top level).
 */
public abstract class SelfChainingDataObject extends DataObject {

	public SelfChainingDataObject(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public SelfChainingDataObject(Connection connection) {
		super(connection);
	}

	/** @return another instance of the table, to walk the tree without moving this one */
	protected abstract SelfChainingDataObject getNewIndependentInstance();

	/** @return the column holding the internal number of the superordinate row */
	public abstract String getSuperordinateInternalNumberColumnName();
}

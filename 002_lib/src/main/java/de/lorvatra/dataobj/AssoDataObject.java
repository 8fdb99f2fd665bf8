package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * A link table between two tables (n:m): a row links a master to a detail.
 */
public abstract class AssoDataObject extends DataObject {

	public AssoDataObject(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public AssoDataObject(Connection connection) {
		super(connection);
	}

	public abstract boolean isLinked(Identifier masterId, Identifier detailId);

	public abstract void link(Identifier masterId, Identifier detailId);

	public abstract void unlink(Identifier masterId, Identifier detailId);
}

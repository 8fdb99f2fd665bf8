package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * What a DataObject needs to be built: its connection and the id allocation.
 */
public interface DataObjectConstructionDetails {

	public Connection getConnection();

	public IdManager getIdManager();
}

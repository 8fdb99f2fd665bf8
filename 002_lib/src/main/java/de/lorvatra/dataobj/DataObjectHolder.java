/*
 * Lazily builds one DataObject through its Creator and keeps it while callers pass the same
 * connection; a different connection, compared by identity, frees the old object and builds a new
 * one, and free() drops it so the next call rebuilds.
 */
package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * Creates its DataObject on first use, and anew for another connection.
 */
public class DataObjectHolder {

	public static abstract class Creator {
		protected abstract DataObject create(Connection connection);
	}

	private final Creator creator;
	private DataObject dataObject;
	private Connection connection;

	public DataObjectHolder(Creator creator) {
		this.creator = creator;
	}

	public synchronized DataObject getDataObject(Connection connection) {
		if (dataObject == null || this.connection != connection) {
			free();
			dataObject = creator.create(connection);
			this.connection = connection;
		}
		return dataObject;
	}

	public synchronized void free() {
		if (dataObject != null) {
			dataObject.free();
			dataObject = null;
		}
	}
}

/*
 * Keeps one DataObject per table, looked up case-insensitively by table name, and runs a
 * background thread that periodically frees those not requested within the timeout. getDataObject
 * stamps each request time in lastUse; the thread's sweep reads and clears those stamps under the
 * same lock.
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;
import de.lorvatra.util.Callback;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * One DataObject per table on a connection, found by table name; a thread frees those unused for
 * the given time (and tells the callback).
 */
public class DataObjectBuffer {

	private final Map<String, DataObject> dataObjects = new HashMap<String, DataObject>();
	private final Map<String, Long> lastUse = new HashMap<String, Long>();

	public DataObjectBuffer(DataObject[] all, Connection connection, final int timeoutSeconds, String threadName,
			final Callback onKill) {
		for (DataObject prototype : all) {
			DataObject dataObject = prototype;
			try {
				// Each table gets its own instance bound to the given connection; a class without
				// a public (Connection) constructor is used as the prototype itself.
				dataObject = prototype.getClass().getConstructor(Connection.class).newInstance(connection);
			}
			catch (ReflectiveOperationException e) {
				Logger.getInstance().debug(getClass(), prototype.getClass().getName() + " keeps its own connection");
			}
			dataObjects.put(prototype.getTableName().toUpperCase(), dataObject);
		}
		Thread killer = new Thread(threadName) {
			@Override
			public void run() {
				while (true) {
					try {
						// Sleeps at most 60 seconds, e.g. a timeout of 300 sweeps every 60 s while
						// a timeout of 30 sweeps every 30 s.
						Thread.sleep(Math.min(timeoutSeconds, 60) * 1000L);
					}
					catch (InterruptedException e) {
						return;
					}
					if (freeIdle(timeoutSeconds * 1000L) && onKill != null) {
						onKill.callback();
					}
				}
			}
		};
		// As a daemon, the never-ending loop does not keep the JVM alive.
		killer.setDaemon(true);
		killer.start();
	}

	/** @return the table's DataObject, or null for an unknown table */
	public synchronized DataObject getDataObject(String tableName) {
		String key = tableName.toUpperCase();
		lastUse.put(key, Long.valueOf(System.currentTimeMillis()));
		return dataObjects.get(key);
	}

	private synchronized boolean freeIdle(long idleMillis) {
		boolean freed = false;
		long now = System.currentTimeMillis();
		// Iterates a copy so entries can be removed from lastUse during the loop.
		for (Map.Entry<String, Long> entry : new HashMap<String, Long>(lastUse).entrySet()) {
			if (now - entry.getValue().longValue() > idleMillis) {
				dataObjects.get(entry.getKey()).free();
				// The freed object stays in dataObjects, so a later request returns it again and
				// restarts its idle timer.
				lastUse.remove(entry.getKey());
				freed = true;
			}
		}
		return freed;
	}
}

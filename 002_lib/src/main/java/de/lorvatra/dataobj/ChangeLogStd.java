package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Timestamp;

/**
 * A file to which every change is appended as a ';'-separated line: time, user, table, action,
 * key, changed values.
 */
public class ChangeLogStd {

	private final String filePath;

	public ChangeLogStd(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	synchronized void log(String tableName, String action, String idString, String colValues, String user) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8")) {
			w.write(new Timestamp(System.currentTimeMillis()) + ";" + user + ";" + tableName + ";" + action + ";" + idString + ";"
					+ colValues + System.lineSeparator());
		}
		catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
}

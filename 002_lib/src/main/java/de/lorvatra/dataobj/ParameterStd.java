/*
 * Reads and writes settings through one DataObject, whose second attribute names the value column.
 * Each public read locks that object, loads the key's row and takes its text, so no other thread
 * using the same object can load another key in between. Each write goes through updateOrInsert
 * under the same lock. Typed getters and setters store every value as text and parse it back.
 * Every Entry constant is added to one static list as it is initialised.
 */
package de.lorvatra.dataobj;

import de.lorvatra.middle.ParameterStore;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings kept in a table of key (the first index column) and text value (the second column);
 * an Entry brings the default for a key that has no row.
 */
public abstract class ParameterStd implements ParameterStore {

	/**
	 * Declared before the constants below, because static fields initialise in order and register
	 * would otherwise meet a null list; it is static, so the entries of every subclass go into
	 * this one list.
	 */
	private static final List<ParameterStore.Entry> entries = Collections.synchronizedList(new ArrayList<ParameterStore.Entry>());

	public static final ParameterStore.Entry BACKUP_DIRECTORY = register(new ParameterStore.Entry("bkDir", "Verzeichnis für Datensicherungen", ""));
	public static final ParameterStore.Entry BACKUP_FILE = register(new ParameterStore.Entry("bkFile", "Letzte Datensicherungsdatei", ""));
	public static final ParameterStore.Entry BACKUP_TIME = register(new ParameterStore.Entry("bkTime", "Zeitpunkt der letzten Datensicherung", 0));
	public static final ParameterStore.Entry CSV_STANDARD_CHARSET = register(new ParameterStore.Entry("csvCharset", "Zeichensatz für CSV-Dateien", "windows-1252"));
	public static final ParameterStore.Entry FRAME_VARIANT = register(new ParameterStore.Entry("frameVar", "Fenstervariante (U = ein Fenster, M = mehrere)", "U"));
	/**
	 * Kept as a bare key without an Entry, so it has no default and does not appear in getEntries.
	 */
	private static final String LAST_BACKUP_DIRECTORY = "lastBkDir";

	protected DataObject parameterDataObject;
	private final String valueColumnName;

	protected ParameterStd(DataObject parameterDataObject) {
		this.parameterDataObject = parameterDataObject;
		// Taken once, so the DataObject must have at least two attributes.
		valueColumnName = parameterDataObject.getAttributes()[1].getFieldName();
	}

	/** Makes the entry known (e.g. to list all settings); @return the entry */
	public static ParameterStore.Entry register(ParameterStore.Entry entry) {
		entries.add(entry);
		return entry;
	}

	public static List<ParameterStore.Entry> getEntries() {
		return entries;
	}

	/** Reads the row of the key; the getters below then give its value. */
	protected boolean load(String parmId) {
		return parameterDataObject.load(parmId);
	}

	/**
	 * Reads the row loaded last; the protected getters take no lock, so the caller runs load first
	 * and guards the pair itself.
	 */
	protected String getText() {
		return parameterDataObject.getText(valueColumnName);
	}

	/** @return the value of the entry (see getValue) */
	protected String getText(ParameterStore.Entry entry) {
		return getValue(entry);
	}

	protected int getInt() {
		// Narrows the long, so values outside the int range wrap around.
		return (int) getLong();
	}

	protected long getLong() {
		try {
			// Empty or non-numeric text gives 0.
			return Long.parseLong(getText().trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	protected boolean getBoolean() {
		// Only "true", in any case and with surrounding blanks, counts as true.
		return "true".equalsIgnoreCase(getText().trim());
	}

	/** @return the date stored as yyyy-mm-dd, or null */
	protected Date getDate() {
		try {
			// Date.valueOf accepts only yyyy-[m]m-[d]d, so any other text gives null.
			return Date.valueOf(getText().trim());
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** @return the stored value, else the entry's default ("" if it has none) */
	public String getValue(ParameterStore.Entry entry) {
		// The lock keeps load and getText together for this key.
		synchronized (parameterDataObject) {
			if (load(entry.getKey())) {
				return getText();
			}
		}
		// Reached only when no row exists; a stored empty value returns "", not the default.
		return entry.getDefaultValue() == null ? "" : entry.getDefaultValue();
	}

	public String getValue(String key) {
		synchronized (parameterDataObject) {
			return load(key) ? getText() : "";
		}
	}

	public boolean getValueAsBoolean(ParameterStore.Entry entry) {
		return "true".equalsIgnoreCase(getValue(entry).trim());
	}

	public boolean getValueAsBoolean(String key) {
		return "true".equalsIgnoreCase(getValue(key).trim());
	}

	public int getValueAsInt(ParameterStore.Entry entry) {
		return (int) getValueAsLong(entry);
	}

	public long getValueAsLong(ParameterStore.Entry entry) {
		try {
			return Long.parseLong(getValue(entry).trim());
		}
		catch (NumberFormatException e) {
			try {
				// Falls back to the default when the stored text is not a number; e.g. stored
				// "abc" with default "5" gives 5, and a non-numeric default gives 0.
				return entry.getDefaultValue() == null ? 0 : Long.parseLong(entry.getDefaultValue().trim());
			}
			catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public double getValueAsDouble(ParameterStore.Entry entry) {
		try {
			// Accepts a decimal comma, so "2,5" gives 2.5; unparseable text gives 0.
			return Double.parseDouble(getValue(entry).trim().replace(',', '.'));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Stores the value of the key (its row is inserted if there is none). */
	public void set(String key, String value) {
		synchronized (parameterDataObject) {
			// A null value is stored as "".
			parameterDataObject.updateOrInsert(key, valueColumnName, value == null ? "" : value);
		}
	}

	public void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	public void set(String key, long value) {
		set(key, String.valueOf(value));
	}

	/**
	 * Stored as "true" or "false", which getValueAsBoolean and getBoolean read back.
	 */
	public void set(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	/**
	 * Stored as yyyy-mm-dd, the form getDate parses; null is stored as "".
	 */
	public void set(String key, Date value) {
		set(key, value == null ? "" : value.toString());
	}

	public void set(ParameterStore.Entry entry, String value) {
		set(entry.getKey(), value);
	}

	public void set(ParameterStore.Entry entry, int value) {
		set(entry.getKey(), value);
	}

	public void set(ParameterStore.Entry entry, long value) {
		set(entry.getKey(), value);
	}

	public void set(ParameterStore.Entry entry, boolean value) {
		set(entry.getKey(), value);
	}

	public void set(ParameterStore.Entry entry, Date value) {
		set(entry.getKey(), value);
	}

	public void setValue(ParameterStore.Entry entry, String value) {
		set(entry.getKey(), value);
	}

	public void setValue(ParameterStore.Entry entry, int value) {
		set(entry.getKey(), value);
	}

	public void setValue(ParameterStore.Entry entry, boolean value) {
		set(entry.getKey(), value);
	}

	public void setValue(String key, String value) {
		set(key, value);
	}

	public void setValue(String key, int value) {
		set(key, value);
	}

	public void setValue(String key, boolean value) {
		set(key, value);
	}

	/** @return the directory of the last backup, else the backup directory */
	public String getLastBackupDir() {
		String dir = getValue(LAST_BACKUP_DIRECTORY);
		// An empty last directory falls back to the backup directory, whose default is "".
		return dir.length() > 0 ? dir : getValue(BACKUP_DIRECTORY);
	}

	public void setLastBackupDirectory(String dir) {
		set(LAST_BACKUP_DIRECTORY, dir);
	}
}

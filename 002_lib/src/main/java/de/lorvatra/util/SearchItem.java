package de.lorvatra.util;

import de.lorvatra.dataobj.AbstractAttribute;

/**
 * A field of the dynamic search: the label shown, the column searched, the kind of its values and,
 * for columns of another table, the SQL that leads to them (e.g. "KatalogNi in (select KatalogNi
 * from Medien where "; the search closes the bracket).
 */
public class SearchItem {
	public static final int TEXT = 0;
	public static final int NUMERIC = 1;
	public static final int BOOLEAN = 2;
	public static final int DATE = 8;

	private final String label;
	private final String columnName;
	private final int type;
	private final String sqlPrefix;

	public SearchItem(String label, String columnName) {
		this(label, columnName, TEXT, null);
	}

	public SearchItem(String label, String columnName, int type) {
		this(label, columnName, type, null);
	}

	public SearchItem(String label, String columnName, String sqlPrefix) {
		this(label, columnName, TEXT, sqlPrefix);
	}

	public SearchItem(String label, String columnName, int type, String sqlPrefix) {
		this.label = label;
		this.columnName = columnName;
		this.type = type;
		this.sqlPrefix = sqlPrefix;
	}

	public SearchItem(String label, AbstractAttribute attribute) {
		this(label, attribute.getFieldName());
	}

	public SearchItem(String label, AbstractAttribute attribute, int type) {
		this(label, attribute.getFieldName(), type);
	}

	public String getLabel() {
		return label;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getType() {
		return type;
	}

	/**
	 * null when the column is in the searched table itself.
	 */
	public String getSqlPrefix() {
		return sqlPrefix;
	}

	public String toString() {
		return label;
	}
}

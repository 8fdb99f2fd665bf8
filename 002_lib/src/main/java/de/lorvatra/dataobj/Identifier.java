package de.lorvatra.dataobj;

import java.util.Arrays;

/**
 * The value of a table's unique key (its first index): one item, or one per key column.
 */
public class Identifier {

	/** Stands for an entry that is still to be created (e.g. the "new" line of a list). */
	public static final Identifier SIMPLE_IDENTIFIER_FOR_NEW_ENTRY = new Identifier(-1);

	/** Separates the items in getStringIdentifier() and IdentifyTemplate.parseString. */
	static final char SEPARATOR = '|';

	private final Object[] items;
	private final String tableContext;

	public Identifier(int id) {
		this(new Object[] { Integer.valueOf(id) }, null);
	}

	public Identifier(String id) {
		this(new Object[] { id }, null);
	}

	public Identifier(int first, int second) {
		this(new Object[] { Integer.valueOf(first), Integer.valueOf(second) }, null);
	}

	public Identifier(int first, String second) {
		this(new Object[] { Integer.valueOf(first), second }, null);
	}

	public Identifier(String first, String second) {
		this(new Object[] { first, second }, null);
	}

	public Identifier(Object[] items) {
		this(items, null);
	}

	/** @param tableContext the table the key belongs to, for lists mixing rows of several tables */
	public Identifier(Object[] items, String tableContext) {
		this.items = items;
		this.tableContext = tableContext;
	}

	public Object[] getItems() {
		return items;
	}

	public String getTableContext() {
		return tableContext;
	}

	public int getIntIdentifier() {
		return getIntIdentifier(0);
	}

	public int getIntIdentifier(int partIndex) {
		Object item = items[partIndex];
		if (item instanceof Number) {
			return ((Number) item).intValue();
		}
		if (item == null) {
			return 0;
		}
		try {
			return Integer.parseInt(item.toString().trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return the single item as text, or the items joined by '|' */
	public String getStringIdentifier() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(getStringIdentifier(i));
		}
		return sb.toString();
	}

	public String getStringIdentifier(int partIndex) {
		Object item = items[partIndex];
		return item == null ? "" : item.toString();
	}

	/** True for the key of no row: no item, or a single empty or non-positive one. */
	public boolean isRepresentativeForNothing() {
		if (items == null || items.length == 0) {
			return true;
		}
		if (items.length == 1) {
			Object item = items[0];
			return item == null || (item instanceof Number ? ((Number) item).intValue() == 0 : item.toString().trim().length() == 0);
		}
		return false;
	}

	public boolean isRepresentativeForNewEntry() {
		return equals(SIMPLE_IDENTIFIER_FOR_NEW_ENTRY);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Identifier)) {
			return false;
		}
		Object[] other = ((Identifier) o).items;
		if (other.length != items.length) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			if (!normalized(items[i]).equals(normalized(other[i]))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		Object[] n = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			n[i] = normalized(items[i]);
		}
		return Arrays.hashCode(n);
	}

	// numbers of any type and trimmed texts compare alike
	private static Object normalized(Object item) {
		if (item instanceof Number) {
			return Long.valueOf(((Number) item).longValue());
		}
		return item == null ? "" : item.toString().trim();
	}

	@Override
	public String toString() {
		return getStringIdentifier();
	}
}

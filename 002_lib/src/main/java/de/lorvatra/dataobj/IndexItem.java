/*
 * Describes one column of an index and its sort order, which is ASCENDING unless one is given; an
 * attribute stands for its field name. concat flattens several arrays of items into one.
 */
package de.lorvatra.dataobj;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of an index with its order.
 */
public class IndexItem {

	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;

	private final String columnName;
	private final int order;

	public IndexItem(String columnName) {
		this(columnName, ASCENDING);
	}

	public IndexItem(String columnName, int order) {
		this.columnName = columnName;
		this.order = order;
	}

	public IndexItem(AbstractAttribute attribute) {
		this(attribute.getFieldName(), ASCENDING);
	}

	public IndexItem(AbstractAttribute attribute, int order) {
		this(attribute.getFieldName(), order);
	}

	public String getFieldName() {
		return columnName;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Keeps the order of the arrays and of the items within each, duplicates included; e.g. {a, b}
	 * and {c} give {a, b, c}.
	 */
	public static IndexItem[] concat(IndexItem[][] parts) {
		List<IndexItem> all = new ArrayList<IndexItem>();
		for (IndexItem[] part : parts) {
			for (IndexItem item : part) {
				all.add(item);
			}
		}
		return all.toArray(new IndexItem[all.size()]);
	}
}

package de.lorvatra.dataobj;

/**
 * An index of a table. The first index of a table is its unique identifying key.
 */
public class Index {

	public static final int UNIQUE = 1;

	private final IndexItem[] indexItems;
	private final int kind;

	public Index(IndexItem[] indexItems, int kind) {
		this.indexItems = indexItems;
		this.kind = kind;
	}

	public IndexItem[] getIndexItems() {
		return indexItems;
	}

	public boolean isUnique() {
		return kind == UNIQUE;
	}
}

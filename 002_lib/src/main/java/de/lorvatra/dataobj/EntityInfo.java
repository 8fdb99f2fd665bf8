package de.lorvatra.dataobj;

/**
 * The declaration of a table: name, columns, indices (the first is the unique key), foreign keys.
 */
public interface EntityInfo {

	public String getTableName();

	public AbstractAttribute[] getAttributes();

	public Index[] getIndices();

	public ForeignKey[] getForeignKeys();
}

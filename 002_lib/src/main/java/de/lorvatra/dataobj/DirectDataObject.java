package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * Any table, e.g. of a foreign database, without a declaration: its columns come from the
 * database. It has no key, so it is read (and inserted into), not updated.
 */
public class DirectDataObject extends DataObject {

	private final String tableName;
	private AbstractAttribute[] attributes;

	public DirectDataObject(Connection connection, String tableName) {
		super(connection);
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	/** @return the columns as the database describes them */
	@Override
	public AbstractAttribute[] getAttributes() {
		if (attributes == null) {
			attributes = new AbstractAttribute[0];
			ensureMetaDataIsAvailableForAllColumns();
			AbstractAttribute[] columns = new AbstractAttribute[getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				final int type = getColumnType(i);
				columns[i] = new AbstractAttribute(getColumnName(i), getColumnName(i), getColumnLength(getColumnName(i))) {
					@Override
					public int getType() {
						return type;
					}

					@Override
					public String getSqlType() {
						return null;
					}
				};
			}
			attributes = columns;
		}
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return new Index[0];
	}
}

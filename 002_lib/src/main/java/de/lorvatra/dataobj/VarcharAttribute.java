/*
 * Describes a text column of a given length; e.g. length 40 gives SQL type VARCHAR(40), with JDBC
 * type VARCHAR.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class VarcharAttribute extends AbstractTextAttribute {

	public VarcharAttribute(String description, String fieldName, int length) {
		super(description, fieldName, length);
	}

	@Override
	public int getType() {
		return Types.VARCHAR;
	}

	@Override
	public String getSqlType() {
		return "VARCHAR(" + getLength() + ")";
	}
}

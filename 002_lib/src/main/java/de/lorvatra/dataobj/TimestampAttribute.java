/*
 * Describes a column holding date and time together; both its JDBC type code and its SQL type are
 * TIMESTAMP.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class TimestampAttribute extends AbstractAttribute {

	public TimestampAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.TIMESTAMP;
	}

	@Override
	public String getSqlType() {
		return "TIMESTAMP";
	}
}

/*
 * Describes a time-of-day column; both its JDBC type code and its SQL type are TIME.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class TimeAttribute extends AbstractAttribute {

	public TimeAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.TIME;
	}

	@Override
	public String getSqlType() {
		return "TIME";
	}
}

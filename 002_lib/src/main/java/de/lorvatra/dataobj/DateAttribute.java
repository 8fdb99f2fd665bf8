/*
 * Declares a date column, typed DATE both for JDBC and in the created table.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class DateAttribute extends AbstractAttribute {

	public DateAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.DATE;
	}

	@Override
	public String getSqlType() {
		return "DATE";
	}
}

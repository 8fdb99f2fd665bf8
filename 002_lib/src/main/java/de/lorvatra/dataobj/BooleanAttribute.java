/*
 * Declares a boolean column that is reported as java.sql.Types.BOOLEAN and written as BOOLEAN in
 * the DDL, with no length.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class BooleanAttribute extends AbstractAttribute {

	public BooleanAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.BOOLEAN;
	}

	@Override
	public String getSqlType() {
		return "BOOLEAN";
	}
}

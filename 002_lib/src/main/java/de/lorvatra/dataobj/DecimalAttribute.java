/*
 * Declares a decimal column: it is NUMERIC for JDBC but created as DOUBLE, so DbModifier gives it
 * default 0.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

/**
 * Column with decimal places, e.g. prices.
 */
public class DecimalAttribute extends AbstractAttribute {

	public DecimalAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.NUMERIC;
	}

	@Override
	public String getSqlType() {
		return "DOUBLE";
	}
}

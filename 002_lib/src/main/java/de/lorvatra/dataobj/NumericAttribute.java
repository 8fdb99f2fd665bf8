package de.lorvatra.dataobj;

import java.sql.Types;

/**
 * Integer column; internal numbers (ids) and foreign keys are of this type.
 */
public class NumericAttribute extends AbstractAttribute {

	private int decimals;

	public NumericAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	public NumericAttribute(String description, String fieldName, int digits) {
		super(description, fieldName, digits);
	}

	/** A number of that many digits with that many decimal places. */
	public NumericAttribute(String description, String fieldName, int digits, int decimals) {
		super(description, fieldName, digits);
		this.decimals = decimals;
	}

	@Override
	public int getType() {
		return Types.INTEGER;
	}

	@Override
	public String getSqlType() {
		if (decimals > 0) {
			return "DECIMAL(" + getLength() + ", " + decimals + ")";
		}
		return getLength() > 9 ? "BIGINT" : "INTEGER";
	}
}

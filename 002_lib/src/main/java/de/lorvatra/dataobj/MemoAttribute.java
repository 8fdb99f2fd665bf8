package de.lorvatra.dataobj;

import java.sql.Types;

/**
 * Long text. It is Derby's longest VARCHAR rather than LONG VARCHAR or CLOB, because the lib
 * compares (=), orders and groups by such columns, which Derby refuses on LONG VARCHAR and CLOB.
 */
public class MemoAttribute extends AbstractTextAttribute {

	public MemoAttribute(String description, String fieldName) {
		super(description, fieldName, 32672);
	}

	@Override
	public int getType() {
		return Types.LONGVARCHAR;
	}

	@Override
	public String getSqlType() {
		return "VARCHAR(32672)";
	}
}

/*
 * Declares a binary column that is reported as java.sql.Types.BLOB and written as BLOB in the DDL,
 * with no length.
 */
package de.lorvatra.dataobj;

import java.sql.Types;

public class BlobAttribute extends AbstractAttribute {

	public BlobAttribute(String description, String fieldName) {
		super(description, fieldName);
	}

	@Override
	public int getType() {
		return Types.BLOB;
	}

	@Override
	public String getSqlType() {
		return "BLOB";
	}
}

package de.lorvatra.dataobj;

import java.sql.Types;

/**
 * Fixed-length text column; DataObject returns its values without the padding blanks.
 */
public class CharAttribute extends AbstractTextAttribute {

	public CharAttribute(String description, String fieldName, int length) {
		super(description, fieldName, length);
	}

	/** A column of the same length as likeThis. */
	public CharAttribute(String description, String fieldName, CharAttribute likeThis) {
		this(description, fieldName, likeThis.getLength());
	}

	@Override
	public int getType() {
		return Types.CHAR;
	}

	@Override
	public String getSqlType() {
		return "CHAR(" + getLength() + ")";
	}
}

package de.lorvatra.dataobj;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a table: its description, its name and, where the type takes one, its length.
 */
public abstract class AbstractAttribute {

	private final String description;
	private final String fieldName;
	private final int length;

	public AbstractAttribute(String description, String fieldName) {
		this(description, fieldName, 0);
	}

	public AbstractAttribute(String description, String fieldName, int length) {
		this.description = description;
		this.fieldName = fieldName;
		this.length = length;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDescription() {
		return description;
	}

	public int getLength() {
		return length;
	}

	/** @return the java.sql.Types code of the column */
	public abstract int getType();

	/** @return the column type in Derby's DDL */
	public abstract String getSqlType();

	public static AbstractAttribute[] concat(AbstractAttribute[][] parts) {
		List<AbstractAttribute> all = new ArrayList<AbstractAttribute>();
		for (AbstractAttribute[] part : parts) {
			for (AbstractAttribute attribute : part) {
				all.add(attribute);
			}
		}
		return all.toArray(new AbstractAttribute[all.size()]);
	}

	@Override
	public String toString() {
		return fieldName;
	}
}

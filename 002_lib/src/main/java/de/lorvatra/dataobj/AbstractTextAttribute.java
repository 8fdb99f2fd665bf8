/*
 * Common base for text columns; it passes description, name and length on unchanged.
 */
package de.lorvatra.dataobj;

public abstract class AbstractTextAttribute extends AbstractAttribute {

	public AbstractTextAttribute(String description, String fieldName, int length) {
		super(description, fieldName, length);
	}
}

package de.lorvatra.dataobj;

/**
 * A table whose rows can be found by the text shown for them.
 */
public interface LoadableByDescription {

	public String getDescriptionColumnName();
}

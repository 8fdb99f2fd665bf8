/*
 * Declares one query, isModified(), which each implementing object answers with true or false.
 */
package de.lorvatra.middle;

public interface ModifiedInformer {

	public boolean isModified();

}

/*
 * Receives an event each time a bound field reports a user change.
 */
package de.lorvatra.wuic;

public interface ComponentModificationListener {

	public void componentModified(ComponentModifiedEvent e);

}

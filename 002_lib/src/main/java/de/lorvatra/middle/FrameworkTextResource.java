/*
 * Declares a single lookup that returns a string for a text key.
 */
package de.lorvatra.middle;

public interface FrameworkTextResource {

	public String getResourceString(String key);

}

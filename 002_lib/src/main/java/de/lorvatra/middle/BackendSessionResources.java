/*
 * Gives backend code a session's user name, locale and resource strings, besides the data object
 * construction details it extends.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

import java.util.Locale;

/**
 * Session resources without a user interface.
 */
public interface BackendSessionResources extends DataObjectConstructionDetails {

	public String getUserName();

	public Locale getLocale();

	public String getAppResStr(String key);

	public String getFrameworkResourceString(String key);

}

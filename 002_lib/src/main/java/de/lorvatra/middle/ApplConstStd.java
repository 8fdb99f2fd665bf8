package de.lorvatra.middle;

import de.lorvatra.util.KeyValuePairAlpha;

/**
 * Constants of the framework that the application's constants extend.
 */
public class ApplConstStd {

	public static final String JAVA_DB_EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	/** charset choices; the first, empty key stands for the system's standard charset */
	public static final KeyValuePairAlpha[] CHARSETS_WITH_STANDARD = new KeyValuePairAlpha[] {
		new KeyValuePairAlpha("", "Standard"),
		new KeyValuePairAlpha("UTF-8", "UTF-8"),
		new KeyValuePairAlpha("ISO-8859-1", "ISO-8859-1"),
		new KeyValuePairAlpha("windows-1252", "windows-1252"),
		new KeyValuePairAlpha("Cp850", "Cp850 (DOS)")
	};

	protected ApplConstStd() {
	}

	/**
	 * The value belonging to the key; "" if the key is not in the list.
	 */
	public static String getDescription(KeyValuePairAlpha[] pairs, String key) {
		for (KeyValuePairAlpha pair : pairs) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		return "";
	}

}

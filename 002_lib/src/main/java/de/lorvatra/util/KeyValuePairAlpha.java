/*
 * An entry with a text key, which getKey() returns as a String.
 */
package de.lorvatra.util;

public class KeyValuePairAlpha extends KeyValuePair {

	public KeyValuePairAlpha(String key, String value) {
		super(key, value);
	}

	public String getKey() {
		return (String) key;
	}
}

package de.lorvatra.util;

/**
 * An entry of a choice or radio button group: a key and the text shown for it.
 */
public abstract class KeyValuePair {
	protected final Object key;
	protected final String value;

	protected KeyValuePair(Object key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * The key as text (a numeric key in its decimal form).
	 */
	public String getKeyAsString() {
		return String.valueOf(key);
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}
}

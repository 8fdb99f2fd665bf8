/*
 * An entry with an int key, boxed in the field and unboxed by getKey().
 */
package de.lorvatra.util;

public class KeyValuePairNum extends KeyValuePair {

	public KeyValuePairNum(int key, String value) {
		super(key, value);
	}

	public int getKey() {
		return (Integer) key;
	}
}

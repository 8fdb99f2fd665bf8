package de.lorvatra.dataobj;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the value found for each key, so that it is looked up once.
 */
public abstract class ValueBuffer {

	private final Map<Integer, String> values = new HashMap<Integer, String>();

	public synchronized String getValueOf(int key) {
		Integer k = Integer.valueOf(key);
		if (!values.containsKey(k)) {
			values.put(k, uniqueGet(key));
		}
		return values.get(k);
	}

	/** @return the value of the key, looked up */
	protected abstract String uniqueGet(int key);
}

package de.lorvatra.middle;

/**
 * A store of settings, each named by an Entry that brings its default value.
 */
public interface ParameterStore {

	public String getValue(Entry entry);

	/**
	 * The stored value of the key; "" if none is stored.
	 */
	public String getValue(String key);

	public int getValueAsInt(Entry entry);

	public boolean getValueAsBoolean(Entry entry);

	public void setValue(Entry entry, String value);

	public void setValue(Entry entry, int value);

	public void setValue(Entry entry, boolean value);

	/**
	 * The key of a setting, its description and its default value (kept as text).
	 */
	public static class Entry {

		private final String key;
		private final String description;
		private final String defaultValue;

		public Entry(String key, String description, String defaultValue) {
			this.key = key;
			this.description = description;
			this.defaultValue = defaultValue;
		}

		public Entry(String key, String description, int defaultValue) {
			this(key, description, String.valueOf(defaultValue));
		}

		public Entry(String key, String description, boolean defaultValue) {
			this(key, description, String.valueOf(defaultValue));
		}

		public String getKey() {
			return key;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * The default as text; null if the entry has none.
		 */
		public String getDefaultValue() {
			return defaultValue;
		}

	}

}

package de.lorvatra.wuic;

import de.lorvatra.util.KeyValuePair;

/**
 * Choice among values that stand for keys; the keys are handled as Strings (numeric keys in their
 * decimal form).
 */
@SuppressWarnings("serial")
public class VariableChoice extends MustChoice {

	protected String[] keys;

	public VariableChoice(KeyValuePair[] pairs) {
		keys = new String[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			keys[i] = pairs[i].getKeyAsString();
			addItem(pairs[i].getValue());
		}
		setEditBeginSelected(getSelectedIndex());
	}

	/**
	 * @param keysAndValues one {key, value} pair a row
	 */
	public VariableChoice(String[][] keysAndValues) {
		keys = new String[keysAndValues.length];
		for (int i = 0; i < keysAndValues.length; i++) {
			keys[i] = keysAndValues[i][0];
			addItem(keysAndValues[i][1]);
		}
		setEditBeginSelected(getSelectedIndex());
	}

	/**
	 * The key of the chosen value, null if none is chosen.
	 */
	public String getSelectedItemKey() {
		int i = getSelectedIndex();
		return i < 0 ? null : keys[i];
	}

	/**
	 * Chooses the value of key; an unknown key chooses the first value.
	 */
	public void setSelectedItemKey(String key) {
		int index = 0;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				index = i;
				break;
			}
		}
		if (keys.length > 0) {
			setSelectedIndex(index);
		}
	}

	public void setSelectedItemKeyAsBeginValue(String key) {
		setSelectedItemKey(key);
		setEditBeginSelected(getSelectedIndex());
	}

	/**
	 * True unless the first value (e.g. "Standard") is chosen.
	 */
	public boolean isSpecialChoice() {
		return getSelectedIndex() > 0;
	}

}

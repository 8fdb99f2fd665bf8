package de.lorvatra.wuic;

import de.lorvatra.util.KeyValuePairNum;

/**
 * Choice among values that stand for numeric keys.
 */
@SuppressWarnings("serial")
public class VariableChoiceNumKey extends MustChoice {

	protected int[] keys;

	public VariableChoiceNumKey(KeyValuePairNum[] pairs) {
		keys = new int[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			keys[i] = pairs[i].getKey();
			addItem(pairs[i].getValue());
		}
		setEditBeginSelected(getSelectedIndex());
	}

	/**
	 * The key of the chosen value; -1 if none is chosen.
	 */
	public int getSelectedItemKey() {
		int i = getSelectedIndex();
		return i < 0 ? -1 : keys[i];
	}

	/**
	 * Chooses the value of key; an unknown key chooses the first value.
	 */
	public void setSelectedItemKey(int key) {
		int index = 0;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				index = i;
				break;
			}
		}
		if (keys.length > 0) {
			setSelectedIndex(index);
		}
	}

}

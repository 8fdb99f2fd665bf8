/*
 * loadValue selects the stored key as the begin value, and saveValue writes the selected key back
 * only when isModified reports a change.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.KeyValuePair;

/**
 * Choice whose key is kept in a ParameterStore entry.
 */
public class ParamChoice extends VariableChoice implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamChoice(KeyValuePair[] pairs, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(pairs);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	public int getSelectedItemKeyAsInt() {
		// A selected key of "12" gives 12; a null or non-decimal key such as "abc" throws
		// NumberFormatException.
		return Integer.parseInt(getSelectedItemKey());
	}

	public void loadValue() {
		setSelectedItemKeyAsBeginValue(parameterStore.getValue(entry));
	}

	public void saveValue() {
		if (isModified()) {
			parameterStore.setValue(entry, getSelectedItemKey());
		}
	}
}

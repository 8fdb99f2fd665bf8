/*
 * Integer field bound to one ParameterStore entry: loadValue reads the entry as an int and makes
 * it the edit-begin value, so saveValue writes back only after the user changed it.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

public class ParamIntField extends MustIntField implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamIntField(int cols, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(cols);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	public void loadValue() {
		setIntAsEditBeginValue(parameterStore.getValueAsInt(entry));
	}

	public void saveValue() {
		if (isModified()) {
			parameterStore.setValue(entry, getIntValue());
		}
	}
}

/*
 * Check box bound to one boolean ParameterStore entry. loadValue takes the stored value as its
 * begin state, and saveValue writes the box back.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

public class ParamCheckBox extends MustCheckBox implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamCheckBox(String text, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(text);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	public void loadValue() {
		// The loaded state is what isModified later compares the box with.
		setEditBeginSelected(parameterStore.getValueAsBoolean(entry));
	}

	/** writes the entry only when the user changed the box */
	public void saveValue() {
		if (isModified()) {
			parameterStore.setValue(entry, isSelected());
		}
	}
}

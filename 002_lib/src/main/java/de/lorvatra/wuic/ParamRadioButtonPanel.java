/*
 * Radio button group bound to one ParameterStore entry that holds the selected button's key;
 * loadValue selects by the stored key as edit-begin value, and saveValue writes the selected key
 * only when modified.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;
import de.lorvatra.middle.ParameterStore;

public class ParamRadioButtonPanel extends RadioButtonPanel implements ParamComponent, ModifiedInformer {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamRadioButtonPanel(String[] keys, String[] labels, ParameterStore parameterStore,
			ParameterStore.Entry entry) {
		super(keys, labels);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	public void loadValue() {
		setSelectedKeyAsEditBeginValue(parameterStore.getValue(entry));
	}

	public void saveValue() {
		if (isModified()) {
			parameterStore.setValue(entry, getSelectedKey());
		}
	}

	/** the tool tip of the button at index (in key order) */
	public void setToolTipText(int index, String text) {
		// An index outside the buttons array throws ArrayIndexOutOfBoundsException.
		buttons[index].setToolTipText(text);
	}
}

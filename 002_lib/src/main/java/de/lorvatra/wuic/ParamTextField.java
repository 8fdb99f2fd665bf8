/*
 * Text field bound to one ParameterStore entry: loadValue shows the stored text as the edit-begin
 * value, and saveValue writes the text back only when the user modified it.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

public class ParamTextField extends MustTextField implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamTextField(int cols, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(cols);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	public void loadValue() {
		setTextAsEditBeginValue(parameterStore.getValue(entry));
	}

	public void saveValue() {
		if (isModified()) {
			parameterStore.setValue(entry, getText());
		}
	}
}

/*
 * Lists every charset name the runtime offers. loadValue sets the stored CSV charset as the begin
 * value, and saveValue writes the selection back only when it changed.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.ParameterStd;
import de.lorvatra.middle.ParameterStore;

import java.nio.charset.Charset;

/**
 * Choice of the standard charset of CSV files (ParameterStd.CSV_STANDARD_CHARSET).
 */
public class ParamCharsetChooser extends MustComboBox implements ParamComponent {

	private final ParameterStore parameterStore;

	public ParamCharsetChooser(GlobalInWuicStd resources, ParameterStore parameterStore) {
		this.parameterStore = parameterStore;
		setToolTipText(resources.getFrameworkResourceString("TEXT_USE_CHARSET_TTT"));
		// availableCharsets returns a sorted map, so the names appear in order.
		for (String name : Charset.availableCharsets().keySet()) {
			addItem(name);
		}
	}

	public void loadValue() {
		setSelectedItemAsEditBeginValue(parameterStore.getValue(ParameterStd.CSV_STANDARD_CHARSET));
	}

	public void saveValue() {
		// The null check keeps an empty selection from being stored.
		if (isModified() && getSelectedItem() != null) {
			parameterStore.setValue(ParameterStd.CSV_STANDARD_CHARSET, (String) getSelectedItem());
		}
	}
}

package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.GraphicsEnvironment;

/**
 * Choice of a font family; the first entry stands for the standard font and is stored as "".
 */
public class ParamFontNameChooser extends MustComboBox implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;

	public ParamFontNameChooser(ParameterStore parameterStore, ParameterStore.Entry entry) {
		this.parameterStore = parameterStore;
		this.entry = entry;
		// Index 0 is the translated standard entry, and the installed font families follow it.
		addItem(FormSupport.getTranslation("TEXT_STANDARD"));
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
			addItem(family);
		}
	}

	public void loadValue() {
		String name = parameterStore.getValue(entry);
		// Preselecting index 0 leaves the standard entry chosen when the stored name is null or
		// "".
		setSelectedIndex(0);
		if (name != null && name.length() > 0) {
			setSelectedItem(name);
		}
		// The begin value is taken after the selection, so isModified compares with what is shown.
		setSelectedItemAsEditBeginValue(getSelectedItem());
	}

	public void saveValue() {
		if (isModified()) {
			// The family name is stored only when isSpecialChoice is true; otherwise "" is stored,
			// which loadValue maps back to the standard entry.
			parameterStore.setValue(entry, isSpecialChoice() ? (String) getSelectedItem() : "");
		}
	}
}

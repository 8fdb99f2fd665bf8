/*
 * Edits one parameter-store entry that holds a label sheet as nine pipe-separated fields, shown as
 * a radio choice and eight number fields. addTo places the controls under the entry's description.
 * loadValue spreads the stored fields over the controls, and saveValue joins them back in the same
 * order, so loadValue must run before saveValue.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

/**
 * Editor of a user-defined label sheet kept in an entry as the 9 fields of a form definition
 * (see middle.Forms): orientation|offset x|offset y|grid x|grid y|amount x|amount y|width|height.
 */
public class FormDefinitionUI implements ParamComponent {

	private final ParameterStore parameterStore;
	private final ParameterStore.Entry entry;
	private final RadioButtonPanel orientation;
	private final MustDecimalField offsetX = new MustDecimalField();
	private final MustDecimalField offsetY = new MustDecimalField();
	private final MustDecimalField gridX = new MustDecimalField();
	private final MustDecimalField gridY = new MustDecimalField();
	private final MustIntField amountX = new MustIntField(3);
	private final MustIntField amountY = new MustIntField(3);
	private final MustDecimalField labelWidth = new MustDecimalField();
	private final MustDecimalField labelHeight = new MustDecimalField();
	/**
	 * The raw text that loadValue read; saveValue compares the rebuilt definition with it so that
	 * an unchanged entry is not written again.
	 */
	private String loadedValue;

	public FormDefinitionUI(ParameterStore parameterStore, ParameterStore.Entry entry) {
		this.parameterStore = parameterStore;
		this.entry = entry;
		// Key "1" means portrait and "0" means landscape; this key becomes the first field of the
		// definition.
		orientation = new RadioButtonPanel(new String[] { "1", "0" },
				new String[] { FormSupport.getTranslation("TEXT_PORTRAIT"), FormSupport.getTranslation("TEXT_LANDSCAPE") });
	}

	public void addTo(AttributeList attributeList) {
		attributeList.appendTopic(entry.getDescription());
		attributeList.append(FormSupport.getTranslation("TEXT_ORIENTATION"), orientation);
		attributeList.append(FormSupport.getTranslation("TEXT_X_OFFSET"), offsetX);
		attributeList.append(FormSupport.getTranslation("TEXT_Y_OFFSET"), offsetY);
		attributeList.append(FormSupport.getTranslation("TEXT_GRID_X"), gridX);
		attributeList.append(FormSupport.getTranslation("TEXT_GRID_Y"), gridY);
		attributeList.append(FormSupport.getTranslation("TEXT_AMOUNT_X"), amountX);
		attributeList.append(FormSupport.getTranslation("TEXT_AMOUNT_Y"), amountY);
		attributeList.append(FormSupport.getTranslation("TEXT_LABEL_WIDTH"), labelWidth);
		attributeList.append(FormSupport.getTranslation("TEXT_LABEL_HEIGHT"), labelHeight);
	}

	public void loadValue() {
		loadedValue = parameterStore.getValue(entry);
		// The nine appended zero fields guarantee at least nine parts, so a short entry such as
		// "1|5|5" yields "1", "5", "5" and then "0" for every missing field.
		String[] fields = (loadedValue + "|0|0|0|0|0|0|0|0|0").split("\\|");
		orientation.setSelectedKeyAsEditBeginValue(fields[0]);
		MustDecimalField[] decimals = { offsetX, offsetY, gridX, gridY };
		for (int i = 0; i < decimals.length; i++) {
			// The index is i + 1 because field 0 is the orientation, so the offsets and grids sit
			// in fields 1 to 4.
			decimals[i].setDoubleValue(parse(fields[i + 1]));
		}
		// Amounts go through the double parser and are truncated, so "2.7" becomes 2 and "abc"
		// becomes 0.
		amountX.setIntValue((int) parse(fields[5]));
		amountY.setIntValue((int) parse(fields[6]));
		labelWidth.setDoubleValue(parse(fields[7]));
		labelHeight.setDoubleValue(parse(fields[8]));
	}

	/**
	 * Surrounding spaces are ignored, and any text that is not a number reads as 0 rather than
	 * stopping the load.
	 */
	private static double parse(String field) {
		try {
			return Double.parseDouble(field.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String getDefinition() {
		return orientation.getSelectedKey() + "|" + offsetX.getDoubleValueOrZeroIfInvalid() + "|" + offsetY.getDoubleValueOrZeroIfInvalid()
				+ "|" + gridX.getDoubleValueOrZeroIfInvalid() + "|" + gridY.getDoubleValueOrZeroIfInvalid() + "|" + amountX.getIntValue()
				+ "|" + amountY.getIntValue() + "|" + labelWidth.getDoubleValueOrZeroIfInvalid() + "|" + labelHeight.getDoubleValueOrZeroIfInvalid();
	}

	public void saveValue() {
		String definition = getDefinition();
		// The comparison is textual, so a different number format from the loaded text also counts
		// as a change and causes a write.
		if (!definition.equals(loadedValue)) {
			parameterStore.setValue(entry, definition);
		}
	}
}

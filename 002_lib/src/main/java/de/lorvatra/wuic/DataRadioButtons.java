/*
 * Binds a radio button panel to one column of a data object, with each button carrying one key
 * value of that column. loadValue selects the button whose key matches the column's current value,
 * and saveValue writes the selected key back. A DataBinding holds the data object, the column and
 * the modification listeners that the other methods share.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.KeyValuePair;

/**
 * Radio buttons bound to a column: each button stands for a key value of the column.
 */
@SuppressWarnings("serial")
public class DataRadioButtons extends RadioButtonPanel implements DataComponent {

	private final DataBinding binding;

	public DataRadioButtons(DataObject dataObject, String column, KeyValuePair[] content) {
		// Splits the pairs into parallel arrays, so button i gets the key and label of pair i; a
		// null array throws a NullPointerException in keysOf before the superclass constructor
		// runs.
		this(dataObject, column, keysOf(content), valuesOf(content));
	}

	public DataRadioButtons(DataObject dataObject, String column, String[] keys, String[] labels) {
		super(keys, labels);
		binding = new DataBinding(dataObject, column);
		// Every button action hands the binding the panel's current modified state, and the
		// binding decides from it whether to notify the registered listeners.
		addActionListener(e -> binding.fireIf(isModified()));
	}

	private static String[] keysOf(KeyValuePair[] content) {
		String[] keys = new String[content.length];
		for (int i = 0; i < content.length; i++) {
			keys[i] = content[i].getKeyAsString();
		}
		return keys;
	}

	private static String[] valuesOf(KeyValuePair[] content) {
		String[] values = new String[content.length];
		for (int i = 0; i < content.length; i++) {
			values[i] = content[i].getValue();
		}
		return values;
	}

	public String getSelectedItemKey() {
		return getSelectedKey();
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		// Matches the column's stored key against this panel's keys and selects the result as the
		// value editing starts from.
		setSelectedKeyAsEditBeginValue(DataBinding.match(keys, binding.getKey()));
	}

	public void saveValue() {
		binding.setKey(getSelectedKey());
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		// Only a selected button counts as filled; with no selection the component is empty.
		return getSelectedKey() != null;
	}

	public void setRequired(boolean required) {
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		binding.add(l);
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		binding.remove(l);
	}

	public void free() {
		binding.free();
	}
}

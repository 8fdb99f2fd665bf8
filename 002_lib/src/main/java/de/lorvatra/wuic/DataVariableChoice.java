/*
 * Binds a choice of fixed key/value pairs to the DataObject column that holds the key. loadValue
 * matches the column's key against the offered keys and selects the result as the begin value.
 * saveValue stores the selected key through the binding. The required flag is ignored, setEditable
 * switches the enabled state, and the binding keeps the listeners.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.KeyValuePair;

/**
 * Choice among fixed key/value pairs, bound to the column that holds the key.
 */
@SuppressWarnings("serial")
public class DataVariableChoice extends VariableChoice implements DataComponent {

	private final DataBinding binding;

	public DataVariableChoice(DataObject dataObject, String column, KeyValuePair[] pairs) {
		super(pairs);
		binding = new DataBinding(dataObject, column);
	}

	/**
	 * @param keysAndValues one {key, value} pair a row
	 */
	public DataVariableChoice(DataObject dataObject, String column, String[][] keysAndValues) {
		super(keysAndValues);
		binding = new DataBinding(dataObject, column);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		// Matching before selecting sets the loaded key as the begin value, so isModified compares
		// later selections with it.
		setSelectedItemKeyAsBeginValue(DataBinding.match(keys, binding.getKey()));
	}

	public void saveValue() {
		binding.setKey(getSelectedItemKey());
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		// A selected index of -1 means nothing is chosen, so the choice counts as unfilled.
		return getSelectedIndex() >= 0;
	}

	public void setRequired(boolean required) {
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		// Non-editable is done by disabling the whole choice.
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

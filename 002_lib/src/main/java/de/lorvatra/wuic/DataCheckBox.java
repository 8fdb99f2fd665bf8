/*
 * Binds a check box to a boolean column. loadValue reads the column and makes its state the
 * edit-begin value. saveValue writes the current selection back. Each click that leaves the box
 * different from the loaded state tells the listeners held in the binding.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Check box bound to a boolean column of a DataObject.
 */
@SuppressWarnings("serial")
public class DataCheckBox extends MustCheckBox implements DataComponent {

	private final DataBinding binding;

	public DataCheckBox(DataObject dataObject, String column, String text) {
		super(text);
		binding = new DataBinding(dataObject, column);
		// A click runs this listener, but the binding only fires while isModified() holds, so
		// clicking back to the loaded state tells no listener.
		addActionListener(e -> binding.fireIf(isModified()));
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setEditBeginSelected(binding.dataObject.getBoolean(binding.column));
	}

	public void saveValue() {
		binding.dataObject.setBoolean(binding.column, isSelected());
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return true;
	}

	/**
	 * A check box always has a state, so the required flag is ignored and isRequirementUnfulfilled
	 * stays false.
	 */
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

/*
 * Binds a decimal field to a numeric column. loadValue shows the column's double and makes it the
 * value that isModified() compares with. saveValue writes the field back, and isToSave asks for
 * the write only after a change.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Decimal field (prices) bound to a column of a DataObject.
 */
@SuppressWarnings("serial")
public class DataDecimalField extends MustDecimalField implements DataComponent {

	private final DataBinding binding;

	public DataDecimalField(DataObject dataObject, String column) {
		binding = new DataBinding(dataObject, column);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setDoubleAsEditBeginValue(binding.dataObject.getDouble(binding.column));
	}

	public void saveValue() {
		// Input that does not parse is stored as 0 rather than rejected.
		binding.dataObject.setDouble(binding.column, getDoubleValueOrZeroIfInvalid());
	}

	public boolean isToSave() {
		return isModified();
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

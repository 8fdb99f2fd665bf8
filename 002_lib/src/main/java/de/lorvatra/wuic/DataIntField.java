/*
 * Binds an integer field to an int column. loadValue passes the column's value through the
 * overridden setIntAsEditBeginValue, which shows 0 as an empty field unless showZero is set.
 * saveValue writes getIntValue() back to the column.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Integer field bound to a column of a DataObject; 0 is shown as an empty field unless
 * setShowZero(true).
 */
@SuppressWarnings("serial")
public class DataIntField extends MustIntField implements DataComponent {

	private final DataBinding binding;
	private boolean showZero;

	public DataIntField(DataObject dataObject, String column) {
		// The field is created six columns wide.
		super(6);
		binding = new DataBinding(dataObject, column);
	}

	public void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setIntAsEditBeginValue(binding.dataObject.getInt(binding.column));
	}

	/**
	 * This override applies the zero rule to loadValue and to any other caller. Every value other
	 * than a hidden 0 goes to MustIntField's version unchanged.
	 */
	public void setIntAsEditBeginValue(int value) {
		if (value == 0 && !showZero) {
			// With showZero false, a loaded 0 becomes empty text as the edit-begin value, so
			// leaving the field empty does not count as a change.
			setTextAsEditBeginValue("");
		} else {
			super.setIntAsEditBeginValue(value);
		}
	}

	public void saveValue() {
		binding.dataObject.setInt(binding.column, getIntValue());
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

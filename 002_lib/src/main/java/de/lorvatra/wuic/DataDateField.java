package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Date field bound to a DATE column of a DataObject.
 */
@SuppressWarnings("serial")
public class DataDateField extends MustDateField implements DataComponent {

	private final DataBinding binding;

	public DataDateField(DataObject dataObject, String column) {
		binding = new DataBinding(dataObject, column);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setEditBeginValue(binding.dataObject.getDate(binding.column));
	}

	/**
	 * Shows the date (null: empty) as the value that isModified() compares with.
	 */
	public void setEditBeginValue(java.sql.Date date) {
		setTextAsEditBeginValue(format(date));
	}

	public void saveValue() {
		binding.dataObject.setDate(binding.column, getSqlDate());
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

/*
 * Binds a single-line text field to a DataObject column through a DataBinding: loadValue sets the
 * column's text as the edit-begin value, and saveValue writes the field text back. The field also
 * remembers the text it showed when editing began, so callers can compare it with the current
 * text.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Text field bound to a column of a DataObject.
 */
@SuppressWarnings("serial")
public class DataTextField extends MustTextField implements DataTextComponent {

	private final DataBinding binding;
	/**
	 * Starts as "" so getEditBeginValue never returns null before the first load.
	 */
	private String editBeginValue = "";

	public DataTextField(DataObject dataObject, String column, int columns) {
		super(columns);
		binding = new DataBinding(dataObject, column);
		binding.fireOnKeys(this, this::isModified);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public String getColumnName() {
		return binding.column;
	}

	public void loadValue() {
		setTextAsEditBeginValue(binding.getText());
	}

	public void setTextAsEditBeginValue(String text) {
		super.setTextAsEditBeginValue(text);
		// Records the text as the field shows it after the superclass call, not the argument
		// itself.
		editBeginValue = getText();
	}

	/**
	 * The text shown when the value was loaded (or set as edit begin value).
	 */
	public String getEditBeginValue() {
		return editBeginValue;
	}

	public void saveValue() {
		binding.dataObject.setText(binding.column, getText());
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

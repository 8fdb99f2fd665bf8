/*
 * Binds a multi-line text area to one column of a DataObject through a DataBinding. loadValue
 * copies the column's text in as the edit-begin value, and saveValue writes the current text back.
 * isToSave follows isModified, and listeners are kept by the binding. The required flag only
 * affects isRequirementUnfulfilled.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Multi-line text bound to a column of a DataObject.
 */
@SuppressWarnings("serial")
public class DataTextArea extends MustTextArea implements DataTextComponent {

	private final DataBinding binding;
	private boolean required;

	public DataTextArea(DataObject dataObject, String column) {
		binding = new DataBinding(dataObject, column);
		// isModified is passed as a method reference, so the binding reads the modification state
		// each time it uses it, not once here.
		binding.fireOnKeys(this, this::isModified);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setTextAsEditBeginValue(binding.getText());
		// Moves the caret to the start so a freshly loaded long text is shown from its first line.
		setCaretPosition(0);
	}

	public void saveValue() {
		binding.dataObject.setText(binding.column, getText());
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return hasContent();
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequirementUnfulfilled() {
		// Only a required area without content is unfulfilled; an optional empty area passes.
		return required && !hasContent();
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

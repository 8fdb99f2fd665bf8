package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * Read-only label that shows a value of the current row of its DataObject. Subclasses override
 * loadValue() to compute the text; the base shows the column named by the first argument of the
 * constructor, if it is one.
 */
@SuppressWarnings("serial")
public class DataTextPresenter extends MustLabel implements DataComponent {

	private final Object column;
	private final DataObject dataObject;

	public DataTextPresenter(Object column, DataObject dataObject) {
		this.column = column;
		this.dataObject = dataObject;
	}

	public DataObject getAssignedDataObject() {
		return dataObject;
	}

	public void loadValue() {
		setText(column instanceof String ? dataObject.getText((String) column) : "");
	}

	public void saveValue() {
	}

	public boolean isModified() {
		return false;
	}

	public boolean isToSave() {
		return false;
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return getText() != null && getText().length() > 0;
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void setRequired(boolean required) {
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
	}

	public void free() {
	}
}

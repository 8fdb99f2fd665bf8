package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/**
 * A field bound to a column of a DataObject: loadValue() shows the column's value of the current
 * row, saveValue() writes the input back into the row.
 */
public interface DataComponent extends Presentable {

	public DataObject getAssignedDataObject();

	public void saveValue();

	public boolean isModified();

	/**
	 * True if saveValue() has something to write, usually when modified.
	 */
	public boolean isToSave();

	public boolean isContentValid();

	public boolean isFilled();

	/**
	 * True if the field is required but not filled.
	 */
	public boolean isRequirementUnfulfilled();

	public void setRequired(boolean required);

	public void requestFocus();

	public void selectAll();

	public void setToolTipText(String toolTipText);

	public void setEditable(boolean editable);

	public void addComponentModificationListener(ComponentModificationListener l);

	public void removeComponentModificationListener(ComponentModificationListener l);

	/**
	 * Releases what the field holds (listeners, data objects of its own).
	 */
	public void free();

}

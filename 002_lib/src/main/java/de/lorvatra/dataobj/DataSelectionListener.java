/*
 * Callback receiving a DataSelectionEvent that names its source DataObject.
 */
package de.lorvatra.dataobj;

public interface DataSelectionListener {

	public void DataSelectionPerformed(DataSelectionEvent e);
}

package de.lorvatra.dataobj;

/**
 * Is told of every change made through any DataObject (see DataObject.addDataChangeListener).
 */
public interface DataChangeListener {

	public void dataChangePerformed(DataChangedEvent e);
}

/*
 * Listener contract that receives an AnySelectionChangedEvent, which carries the new selected-row
 * count.
 */
package de.lorvatra.wuic;

public interface AnySelectionListener {

	public void selectionChanged(AnySelectionChangedEvent e);

}

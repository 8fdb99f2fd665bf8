package de.lorvatra.wuic;

/**
 * The selection of a table or list changed; it now holds getSelectionCount() rows.
 */
public class AnySelectionChangedEvent {

	private int selectionCount;

	public AnySelectionChangedEvent(int selectionCount) {
		this.selectionCount = selectionCount;
	}

	public int getSelectionCount() {
		return selectionCount;
	}

	/**
	 * True while at least one row is selected.
	 */
	public boolean getNewSelectionState() {
		return selectionCount > 0;
	}

}

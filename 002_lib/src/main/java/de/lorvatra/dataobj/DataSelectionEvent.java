package de.lorvatra.dataobj;

/**
 * A DataObject has loaded another row.
 */
public class DataSelectionEvent {

	private final DataObject source;

	public DataSelectionEvent(DataObject source) {
		this.source = source;
	}

	public DataObject getSource() {
		return source;
	}
}

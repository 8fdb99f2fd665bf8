package de.lorvatra.print;

import de.lorvatra.util.Callback;

/**
 * A label and value row of a DataPropertyPrint; the callback sets the value (setText) for the
 * record being printed.
 */
public class PrintableCallback {

	private final String label;
	private Callback callback;
	private String text = "";
	private boolean extendedWidth;

	PrintableCallback(String label) {
		this.label = label;
	}

	void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * @param extendedWidth true prints the value below the label over the whole width
	 */
	public void setExtendedWidth(boolean extendedWidth) {
		this.extendedWidth = extendedWidth;
	}

	String getLabel() {
		return label;
	}

	String getText() {
		return text;
	}

	boolean isExtendedWidth() {
		return extendedWidth;
	}

	/**
	 * Fills in the value of the record.
	 */
	void refresh() {
		text = "";
		callback.callback();
	}

}

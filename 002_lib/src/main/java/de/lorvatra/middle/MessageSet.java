package de.lorvatra.middle;

/**
 * How a message is presented.
 */
public class MessageSet {

	/** show the message in the status line only, without a dialog */
	public static final int NO_DIALOG = 1;

	private MessageSet() {
	}

}

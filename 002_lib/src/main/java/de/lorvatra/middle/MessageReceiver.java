package de.lorvatra.middle;

/**
 * Shows a message, typically in a status line.
 */
public interface MessageReceiver {

	public void receive(String message);

}

package de.lorvatra.middle;

import java.util.EventObject;

/**
 * Tells the listeners of a thread how it ended.
 */
public class ThreadDoneEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** the thread ended normally */
	public static final int STATE_OK = 0;

	/** the thread ended with an exception or an error message */
	public static final int STATE_EXCEPTION = 9;

	private int finalState;
	private String eventMessage;
	private Exception exception;

	public ThreadDoneEvent(Object source, int finalState, String eventMessage, Exception exception) {
		super(source);
		this.finalState = finalState;
		this.eventMessage = eventMessage;
		this.exception = exception;
	}

	/**
	 * 0 normal ending, 9 ended with an exception or error message.
	 */
	public int getFinalState() {
		return finalState;
	}

	public boolean wasSuccessful() {
		return finalState == STATE_OK;
	}

	/**
	 * The exception that ended the thread; null if none was thrown.
	 */
	public Exception getException() {
		return exception;
	}

	public String getEventMessage() {
		return eventMessage;
	}

}

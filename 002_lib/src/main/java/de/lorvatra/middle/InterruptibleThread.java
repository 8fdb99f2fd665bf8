package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.util.Vector;

/**
 * A thread that can be asked to stop and tells its listeners how it ended. The work is done in
 * runCore(); run() reports the end through a ThreadDoneEvent (0 ok, 9 exception or error
 * message) and to the thread controller.
 */
public abstract class InterruptibleThread extends MustThread implements AliveConfirmer, StatusInfoPresenter {

	/** the longest sleep in idle() between two checks of isToRun() */
	private static final long IDLE_STEP_MILLIS = 200;

	private ThreadController threadController;
	private final Vector<ThreadDoneListener> threadDoneListeners = new Vector<>();
	private volatile boolean toRun = true;
	private String eventMessage;
	private boolean eventError;
	private Exception exception;

	public InterruptibleThread() {
		super();
	}

	public abstract void runCore() throws Exception;

	/**
	 * The work of the thread; InterruptibleBatchThread wraps it with its own setup.
	 */
	protected void execute() throws Exception {
		runCore();
	}

	@Override
	public void run() {
		eventMessage = null;
		eventError = false;
		exception = null;
		if (threadController != null) {
			threadController.setCancelButtonEnabled(true);
		}
		try {
			execute();
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			exception = e;
		} finally {
			int finalState = (exception != null || eventError) ? ThreadDoneEvent.STATE_EXCEPTION : ThreadDoneEvent.STATE_OK;
			String message = eventMessage;
			if (message == null && exception != null) {
				message = exception.getMessage() != null ? exception.getMessage() : exception.toString();
			}
			ThreadDoneEvent event = new ThreadDoneEvent(this, finalState, message, exception);
			for (ThreadDoneListener listener : new Vector<>(threadDoneListeners)) {
				listener.threadDone(event);
			}
			if (threadController != null) {
				threadController.taskIsDone();
			}
		}
	}

	/**
	 * False once the thread is asked to stop: by terminate(), by the controller, by an interrupt
	 * or because the program shuts down.
	 */
	@Override
	public boolean isToRun() {
		return toRun
				&& !isInterrupted()
				&& (threadController == null || !threadController.isToCancel())
				&& !GlobalStd.isShutdownRequested();
	}

	/**
	 * Asks the thread to stop; it ends at its next check of isToRun().
	 */
	public void terminate() {
		toRun = false;
	}

	@Override
	public void setStatusInformation(String statusInformation) {
		if (threadController != null) {
			threadController.setStatusInformation(statusInformation);
		}
	}

	public void setThreadController(ThreadController threadController) {
		this.threadController = threadController;
	}

	public void addThreadDoneListener(ThreadDoneListener listener) {
		threadDoneListeners.add(listener);
	}

	public void setEventMessage(String eventMessage) {
		this.eventMessage = eventMessage;
	}

	/**
	 * Sets the message and marks the run as failed (final state 9).
	 */
	public void setEventErrorMessage(String eventErrorMessage) {
		this.eventMessage = eventErrorMessage;
		eventError = true;
	}

	/**
	 * Logs the exception and marks the run as failed; the first such exception is reported.
	 */
	protected void logError(Exception e) {
		Logger.getInstance().error(getClass(), e);
		if (exception == null) {
			exception = e;
		}
	}

	/**
	 * Waits the given time, but returns as soon as the thread is asked to stop.
	 */
	public void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		long rest;
		while (isToRun() && (rest = end - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(Math.min(rest, IDLE_STEP_MILLIS));
			} catch (InterruptedException e) {
				interrupt();
				return;
			}
		}
	}

}

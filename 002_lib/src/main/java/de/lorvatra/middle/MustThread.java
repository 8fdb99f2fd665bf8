/*
 * Thread whose three constructors each install a handler so that any throwable escaping run() is
 * written to the Logger.
 */
package de.lorvatra.middle;

import de.lorvatra.io.Logger;

/**
 * A thread whose uncaught exceptions go to the log.
 */
public class MustThread extends Thread {

	public MustThread() {
		super();
		logUncaughtExceptions();
	}

	public MustThread(Runnable runnable) {
		super(runnable);
		logUncaughtExceptions();
	}

	public MustThread(Runnable runnable, String name) {
		super(runnable, name);
		logUncaughtExceptions();
	}

	private void logUncaughtExceptions() {
		// Sets only this thread's own handler; other threads keep their handlers.
		setUncaughtExceptionHandler((thread, throwable) -> Logger.getInstance().error(MustThread.class, throwable));
	}

}

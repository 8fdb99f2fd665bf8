package de.lorvatra.middle;

import java.util.ArrayList;
import java.util.List;

/**
 * The running threads of a session, so that they can be stopped together (e.g. before the
 * database is switched).
 */
public class InterruptibleProcessPool {

	/** how long terminateAll() waits for each thread to end */
	private static final long JOIN_MILLIS = 2000;

	private final List<InterruptibleThread> threads = new ArrayList<>();

	synchronized void add(InterruptibleThread thread) {
		threads.add(thread);
	}

	synchronized void remove(InterruptibleThread thread) {
		threads.remove(thread);
	}

	/**
	 * Asks every running thread to stop and waits a little for each to end.
	 */
	public void terminateAll() {
		List<InterruptibleThread> running;
		synchronized (this) {
			running = new ArrayList<>(threads);
		}
		for (InterruptibleThread thread : running) {
			thread.terminate();
		}
		for (InterruptibleThread thread : running) {
			if (thread != Thread.currentThread()) {
				try {
					thread.join(JOIN_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

}

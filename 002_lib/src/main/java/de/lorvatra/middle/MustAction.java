package de.lorvatra.middle;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;

/**
 * An action of the user interface that runs its job, usually as a batch thread. While
 * runIndividualStuff() runs, the causer shows the wait cursor.
 */
public abstract class MustAction implements Runnable {

	protected Object causer;
	protected ThreadDoneListener threadDoneListener;

	public MustAction() {
	}

	public MustAction(Frame ownerFrame) {
		this(ownerFrame, null);
	}

	/**
	 * @param causer the component the action came from
	 * @param threadDoneListener told when the thread of the action is done; may be null
	 */
	public MustAction(Object causer, ThreadDoneListener threadDoneListener) {
		this.causer = causer;
		this.threadDoneListener = threadDoneListener;
	}

	@Override
	public void run() {
		Component component = causer instanceof Component ? (Component) causer : null;
		Cursor cursor = component != null ? component.getCursor() : null;
		if (component != null) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			runIndividualStuff();
		} finally {
			if (component != null) {
				component.setCursor(cursor);
			}
		}
	}

	protected abstract void runIndividualStuff();

	protected void startThread(InterruptibleBatchThread thread) {
		if (threadDoneListener != null) {
			thread.addThreadDoneListener(threadDoneListener);
		}
		thread.start();
	}

}

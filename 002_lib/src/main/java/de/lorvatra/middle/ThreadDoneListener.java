/*
 * Gets the ThreadDoneEvent that InterruptibleThread.run() sends each listener once the thread
 * ends.
 */
package de.lorvatra.middle;

import java.util.EventListener;

public interface ThreadDoneListener extends EventListener {

	public void threadDone(ThreadDoneEvent e);

}

package de.lorvatra.wuic;

import java.awt.AWTEvent;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

/**
 * Closes the windows that accept it (and the tabs of the main menu that allow it) after the user
 * did not type or use the mouse for the given number of seconds.
 */
public class InactivityWatcher extends Thread {

	private final long inactivityMillis;
	private volatile long lastActivity = System.currentTimeMillis();

	public InactivityWatcher(int seconds) {
		super("InactivityWatcher");
		setDaemon(true);
		inactivityMillis = seconds * 1000L;
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> lastActivity = System.currentTimeMillis(),
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	@Override
	public void run() {
		while (true) {
			long idle = System.currentTimeMillis() - lastActivity;
			if (idle >= inactivityMillis) {
				lastActivity = System.currentTimeMillis();
				SwingUtilities.invokeLater(() -> {
					MustFrame.closeAllDueToInactivity();
					if (MainStd.getMainFrame() instanceof MenuFrame) {
						((MenuFrame) MainStd.getMainFrame()).removeTabsDueToInactivity();
					}
				});
				idle = 0;
			}
			try {
				Thread.sleep(Math.max(1000, inactivityMillis - idle));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

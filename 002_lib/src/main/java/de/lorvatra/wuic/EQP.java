package de.lorvatra.wuic;

import javax.swing.SwingUtilities;

/**
 * Event queue helper.
 */
public class EQP {

	/**
	 * Runs r on the event dispatch thread: at once if called there, else later.
	 */
	public static void run(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

}

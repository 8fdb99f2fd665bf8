package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import javax.swing.UIManager;

/**
 * Base of the application's start class.
 */
public abstract class MainStd {

	private static MenuFrame mainFrame;

	/**
	 * The security level the user's functions were extended to.
	 */
	protected static int securityLevel;

	/**
	 * The main menu window, null before it is built.
	 */
	public static MenuFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(MenuFrame frame) {
		mainFrame = frame;
	}

	protected static void setSystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Logger.getInstance().error(MainStd.class, e);
		}
	}

}

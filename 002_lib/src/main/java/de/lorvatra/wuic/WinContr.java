package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Window control of the session: closing windows and forgetting their stored layouts.
 */
public class WinContr {

	private static WinContr instance;

	private WinContr() {
	}

	/**
	 * Creates the controller. Window layouts are kept in the folder "layout" of userDataDir,
	 * unless GlobalInWuicStd.setLayoutStorageDir named one.
	 */
	public static void create(String userDataDir) {
		instance = new WinContr();
		if (GlobalInWuicStd.layoutStorageDir == null && userDataDir != null) {
			GlobalInWuicStd.setLayoutStorageDir(userDataDir + File.separator + "layout");
		}
	}

	public static WinContr getInstance() {
		return instance;
	}

	public void close(Window window) {
		window.setVisible(false);
		window.dispose();
	}

	/**
	 * Forgets the stored window layouts, so that windows are laid out anew (e.g. after the font
	 * size changed).
	 */
	public void reset() {
		File[] files = GlobalInWuicStd.layoutStorageDir == null ? null
				: new File(GlobalInWuicStd.layoutStorageDir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.delete()) {
					Logger.getInstance().warn(getClass(), "could not delete " + file);
				}
			}
		}
	}

	/**
	 * Logs a warning if the caller is not on the event dispatch thread.
	 */
	public void warnNotEventQueue(Class<?> caller) {
		if (!SwingUtilities.isEventDispatchThread()) {
			Logger.getInstance().warn(caller, "called outside the event dispatch thread");
		}
	}

}

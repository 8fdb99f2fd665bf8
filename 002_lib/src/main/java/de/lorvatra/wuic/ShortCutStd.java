package de.lorvatra.wuic;

import java.awt.KeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Ctrl+key shortcuts valid in every window of the application. A new instance replaces the one
 * installed before (the main menu can be rebuilt).
 */
public class ShortCutStd {

	private static KeyEventDispatcher installed;

	public ShortCutStd() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		if (installed != null) {
			manager.removeKeyEventDispatcher(installed);
		}
		installed = e -> e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && !e.isAltDown()
				&& !e.isShiftDown() && interpretControlModifiedKeys(e.getKeyCode());
		manager.addKeyEventDispatcher(installed);
	}

	/**
	 * Handles Ctrl plus the key.
	 * @return true if the key was handled (it is then consumed)
	 */
	protected boolean interpretControlModifiedKeys(int keyEventVKcode) {
		return false;
	}
}

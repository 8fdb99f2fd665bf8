package lib.common;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Danish texts: no translation yet, so every key resolves to the English text.
 */
public class UiStringsDkP extends ResourceBundle {

	public UiStringsDkP() {
		setParent(ResourceBundle.getBundle("lib.common.UiStringsEnP"));
	}

	protected Object handleGetObject(String key) {
		return null;
	}

	public Enumeration<String> getKeys() {
		return parent.getKeys();
	}

}

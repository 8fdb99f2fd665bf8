package lib.common;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Malay texts: no translation yet, so every key resolves to the English text.
 */
public class UiStringsMaP extends ResourceBundle {

	public UiStringsMaP() {
		setParent(ResourceBundle.getBundle("lib.common.UiStringsEnP"));
	}

	protected Object handleGetObject(String key) {
		return null;
	}

	public Enumeration<String> getKeys() {
		return parent.getKeys();
	}

}

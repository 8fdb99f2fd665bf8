package lib.common;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Spanish texts: no translation yet, so every key resolves to the English text.
 */
public class UiStringsEsP extends ResourceBundle {

	public UiStringsEsP() {
		setParent(ResourceBundle.getBundle("lib.common.UiStringsEnP"));
	}

	protected Object handleGetObject(String key) {
		return null;
	}

	public Enumeration<String> getKeys() {
		return parent.getKeys();
	}

}

package lib.common;

import de.lorvatra.io.Logger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class R {

	private static final String BUNDLE_NAME_EN = "lib.common.UiStrings";

	private static final String BUNDLE_NAME_DE = "lib.common.UiStringsDe";

	private static final String BUNDLE_NAME_ES = "lib.common.UiStringsEs";

	private static final String BUNDLE_NAME_MA = "lib.common.UiStringsMa";

	private static ResourceBundle RESOURCE_BUNDLE;

	static {
		build(Global.getDefaultLanguage());
	}

	public static void build(int lang) {
		switch (lang) {
		case 0: // German
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_DE);
			break;
		case 2: // Spanish
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_ES);
			break;
		case 3: // Maori
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_MA);
			break;
		default:
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_EN);
		}
	}

	private R() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			Logger.getInstance().error(R.class, e);
			return '!' + key + '!';
		}
	}
}

package lib.common;

import de.lorvatra.io.Logger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Draws locale-dependent resources from the lib.common.UiStrings??P bundles.
 */
public class R {

	public final static String BUNDLE_NAME_EN = "lib.common.UiStringsEnP";
	public final static String BUNDLE_NAME_DE = "lib.common.UiStringsDeP";
	public final static String BUNDLE_NAME_DK = "lib.common.UiStringsDkP";
	public final static String BUNDLE_NAME_ES = "lib.common.UiStringsEsP";
	public static final String BUNDLE_NAME_MA = "lib.common.UiStringsMaP";
	public final static String BUNDLE_NAME_NL = "lib.common.UiStringsNlP";
	public final static String BUNDLE_NAME_FR = "lib.common.UiStringsFrP";
	public static final String BUNDLE_NAME_IT = "lib.common.UiStringsItP";
	public static final String BUNDLE_NAME_TR = "lib.common.UiStringsTrP";
	public static final String BUNDLE_NAME_ZH = "lib.common.UiStringsZhP";
	
	private static ResourceBundle RESOURCE_BUNDLE;
	
	static {
		build(Global.getDefaultLanguage());
	}

	public static void build(int language) {
		RESOURCE_BUNDLE = getResourceBundle(language);
	}
	
	public static ResourceBundle getResourceBundle(int language) {
		switch (language) {
		case 0:
			return ResourceBundle.getBundle(BUNDLE_NAME_DE);
		case 2:
			return ResourceBundle.getBundle(BUNDLE_NAME_ES);
		case 3:
			return ResourceBundle.getBundle(BUNDLE_NAME_MA);
		case 4:
			return ResourceBundle.getBundle(BUNDLE_NAME_FR);
		case 5:
			return ResourceBundle.getBundle(BUNDLE_NAME_TR);
		case 6:
			return ResourceBundle.getBundle(BUNDLE_NAME_ZH);
		case 7:
			return ResourceBundle.getBundle(BUNDLE_NAME_NL);
		case 8:
			return ResourceBundle.getBundle(BUNDLE_NAME_DK);
		case 9:
			return ResourceBundle.getBundle(BUNDLE_NAME_IT);
		default:
			return ResourceBundle.getBundle(BUNDLE_NAME_EN);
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

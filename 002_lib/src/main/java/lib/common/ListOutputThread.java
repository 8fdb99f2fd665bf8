package lib.common;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.Miscellaneous;

/**
 * A list written as HTML into the user data folder.
 */
public abstract class ListOutputThread extends HTMLOutputThread {

	protected ListOutputThread(ExtendedSessionResources sessionResources) {
		super(sessionResources);
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}

	/**
	 * The order of the copies by signature, else by title.
	 */
	protected static String getCopyOrder(boolean bySignature) {
		return bySignature ? "Katalog.SystemId, Katalog.SignFort, Katalog.SignTeil3, Katalog.SortFolge, Medien.MedienEtik"
				: "Katalog.SortFolge, Medien.MedienEtik";
	}

	protected String getLabel(String key) {
		return Miscellaneous.getReplacement(sessionResources.getAppResStr(key));
	}

}

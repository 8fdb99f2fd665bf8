package de.lorvatra.wuic;

/**
 * Suggestions offered below a text field while the user types (see ChoiceManagerByDataObject).
 */
public class ChoiceManager {

	private static boolean active = true;

	/** suggestions are looked for from this many typed characters on */
	protected int minLengthForSearch = 2;

	/**
	 * Switches the suggestions of all text fields on or off.
	 */
	public static void setActive(boolean active) {
		ChoiceManager.active = active;
	}

	public static boolean isActive() {
		return active;
	}

	public void setMinLengthForSearch(int minLengthForSearch) {
		this.minLengthForSearch = minLengthForSearch;
	}
}

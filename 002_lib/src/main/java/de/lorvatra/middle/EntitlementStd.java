package de.lorvatra.middle;

/**
 * The rights of the current user to the functions of the menu, by level.
 */
public abstract class EntitlementStd {

	/**
	 * True if the user may use the functions of the given level.
	 */
	public abstract boolean isEntitled(int level);

}

package de.lorvatra.util;

/**
 * Replaces a term of the user interface by the one the library prefers.
 */
public interface TermSwapper {

	/**
	 * The replacement, or term itself when there is none.
	 */
	String getReplacement(String term);
}

package de.lorvatra.util;

public class Miscellaneous {
	private static TermSwapper termSwapper;

	/**
	 * Installs the term replacement; null switches it off.
	 */
	public static void setTermSwapping(TermSwapper swapper) {
		termSwapper = swapper;
	}

	public static String getReplacement(String term) {
		TermSwapper swapper = termSwapper;
		return swapper == null ? term : swapper.getReplacement(term);
	}
}

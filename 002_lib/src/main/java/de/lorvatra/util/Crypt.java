package de.lorvatra.util;

/**
 * Deterministic, reversible and length-keeping cipher for the stored passwords (their columns are
 * as long as the password): each printable ASCII character is shifted within the printable range
 * by a key character and its position; other characters stay as they are. The empty password
 * stays empty.
 */
public class Crypt {
	private static final String KEY = "Bibliothek#Ausleihe%Leser";
	private static final int FIRST = 32;
	private static final int RANGE = 95;

	public static String encrypt(String text) {
		return shift(text, 1);
	}

	public static String decrypt(String text) {
		return shift(text, -1);
	}

	private static String shift(String text, int direction) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= FIRST && c < FIRST + RANGE) {
				int offset = (KEY.charAt(i % KEY.length()) + 7 * i) % RANGE;
				c = (char) (FIRST + Math.floorMod(c - FIRST + direction * offset, RANGE));
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

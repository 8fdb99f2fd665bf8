/*
 * Checks that Crypt.encrypt gives the same output for the same input, changes the text, keeps its
 * length and is undone by decrypt, using quotes, umlauts and a tilde; empty input stays empty.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CryptTest {

	@Test
	void encryptionIsDeterministicReversibleAndKeepsTheLength() {
		String password = "Geheim 42;\"äß~";
		String encrypted = Crypt.encrypt(password);
		assertEquals(encrypted, Crypt.encrypt(password));
		assertNotEquals(password, encrypted);
		assertEquals(password.length(), encrypted.length());
		assertEquals(password, Crypt.decrypt(encrypted));
		assertEquals("", Crypt.encrypt(""));
	}
}

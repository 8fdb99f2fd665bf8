/*
 * Checks three StringFunctions helpers: the upper-case search key with umlauts and ß spelled out,
 * stepping digit strings up and down, and folding number lists into ranges.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class StringFunctionsTest {

	@Test
	void searchValueFoldsUmlautsAndPunctuationButKeepsCatchwordSeparators() {
		assertEquals("MUELLER HANS", StringFunctions.getSearchValue("Müller, Hans"));
		// Double spaces collapse and the comma and exclamation mark vanish, but the semicolon
		// survives with the spaces around it removed.
		assertEquals("GROSSE STRASSE;CAFE", StringFunctions.getSearchValue("Große  Straße ; Café!"));
		assertEquals(StringFunctions.getSearchValue("Ärger"), StringFunctions.getSearchValue("aerger"));
	}

	@Test
	void classLevelsCountWithTheirWidth() {
		assertEquals("8", StringFunctions.increaseDigits("7"));
		// "09" keeps its width of two and becomes "10"; "9" grows to two digits.
		assertEquals("10", StringFunctions.increaseDigits("09"));
		assertEquals("10", StringFunctions.increaseDigits("9"));
		assertEquals("9", StringFunctions.decreaseDigits("10", 1));
		assertEquals("12", StringFunctions.extractDigitPart("Q12b"));
	}

	@Test
	void numberListsBecomeRanges() {
		Vector<String> numbers = new Vector<String>(Arrays.asList("7", "2", "1", "3", "A10", "A11", "B5", "x"));
		// Consecutive numbers that share a prefix join into a range, the entries come out sorted,
		// and the non-numeric entry x appears last.
		assertEquals("1-3, 7, A10-A11, B5, x", StringFunctions.optimizeNumberList(numbers));
	}
}

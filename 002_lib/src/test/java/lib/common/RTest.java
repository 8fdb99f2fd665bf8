package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * The bundle names are those of R's constants, written out: R's static block needs Global,
 * which cannot be compiled on its own yet.
 */
class RTest {

	@Test
	void everyLanguageGetsABundleWithGermanOrEnglishTexts() {
		ResourceBundle german = ResourceBundle.getBundle("lib.common.UiStringsDeP");
		ResourceBundle english = ResourceBundle.getBundle("lib.common.UiStringsEnP");
		assertEquals("Ausleihe löschen", german.getString("Ausleihe_loeschen"));
		assertEquals("Delete loan", english.getString("Ausleihe_loeschen"));
		assertEquals(english.keySet(), german.keySet());
		for (String language : new String[] {"Dk", "Es", "Ma", "Nl", "Fr", "It", "Tr", "Zh"}) {
			ResourceBundle bundle = ResourceBundle.getBundle("lib.common.UiStrings" + language + "P");
			assertEquals("Delete loan", bundle.getString("Ausleihe_loeschen"));
			assertEquals(english.keySet(), bundle.keySet());
		}
	}

}

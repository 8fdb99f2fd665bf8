/*
 * Checks that ParameterDialogWithStorage loads its fields from a ParameterStore and writes changes
 * back only on OK. MapStore keeps values in a map as strings and falls back to each entry's
 * default. Dialog binds a check box, an int field and a text field to the three entries and calls
 * creationEnding once all of them exist. The GlobalInWuicStd set up before all tests has no
 * connection or id manager and returns each resource key as its text.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.IdManager;
import de.lorvatra.middle.ParameterStore;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParameterDialogWithStorageTest {

	/**
	 * Entries under the keys box, number and text, with the defaults false, 7 and "default".
	 */
	static final ParameterStore.Entry BOX = new ParameterStore.Entry("box", "Box", false);
	static final ParameterStore.Entry NUMBER = new ParameterStore.Entry("number", "Number", 7);
	static final ParameterStore.Entry TEXT = new ParameterStore.Entry("text", "Text", "default");

	/** a store that keeps what is set */
	static class MapStore implements ParameterStore {
		final Map<String, String> values = new HashMap<>();

		public String getValue(Entry entry) {
			// Unset keys give the entry's default, so a fresh store shows false, 7 and "default".
			return values.getOrDefault(entry.getKey(), entry.getDefaultValue());
		}

		public String getValue(String key) {
			return values.getOrDefault(key, "");
		}

		public int getValueAsInt(Entry entry) {
			// Values are kept as strings and parsed on read, so a stored "42" comes back as 42.
			return Integer.parseInt(getValue(entry));
		}

		public boolean getValueAsBoolean(Entry entry) {
			return Boolean.parseBoolean(getValue(entry));
		}

		public void setValue(Entry entry, String value) {
			values.put(entry.getKey(), value);
		}

		public void setValue(Entry entry, int value) {
			setValue(entry, String.valueOf(value));
		}

		public void setValue(Entry entry, boolean value) {
			setValue(entry, String.valueOf(value));
		}
	}

	static class Dialog extends ParameterDialogWithStorage {
		private static final long serialVersionUID = 1L;
		final ParamCheckBox box;
		final ParamIntField number;
		final ParamTextField text;

		Dialog(ParameterStore store) {
			super(null, store);
			newPanel();
			box = createCheckBox("Box", BOX, "on");
			number = createIntField("Number", NUMBER);
			text = createTextField("Text", TEXT, 20);
			creationEnding();
		}
	}

	@BeforeAll
	static void resources() {
		new GlobalInWuicStd() {
			public Connection getConnection() {
				return null;
			}

			public IdManager getIdManager() {
				return null;
			}

			public String getAppResStr(String key) {
				return key;
			}
		}.forceLanguage(1);
	}

	@Test
	void valuesChangedInTheDialogAreKeptForItsNextUse() {
		MapStore store = new MapStore();
		Dialog first = new Dialog(store);
		assertFalse(first.box.isSelected());
		assertEquals(7, first.number.getIntValue());
		first.box.setSelected(true);
		first.number.setIntValue(42);
		// OK stores the changed box and number; the second dialog on the same store reads them
		// back.
		first.buttonOk.doClick();

		Dialog second = new Dialog(store);
		assertTrue(second.box.isSelected());
		assertEquals(42, second.number.getIntValue());
		assertEquals("default", second.text.getText());
		// an untouched field leaves its entry unset, so it keeps following the default
		assertFalse(store.values.containsKey(TEXT.getKey()));
	}

	@Test
	void cancelStoresNothingAndTellsTheCaller() {
		MapStore store = new MapStore();
		Dialog dialog = new Dialog(store);
		dialog.box.setSelected(true);
		// Cancel marks the dialog as canceled and leaves the store empty, even though the box was
		// changed.
		dialog.buttonCancel.doClick();
		assertTrue(dialog.isCanceled());
		assertTrue(store.values.isEmpty());
	}
}

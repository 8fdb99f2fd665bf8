package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.NumericAttribute;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * The column a Data* field is bound to, and the listeners told when the user changes the field.
 */
final class DataBinding {

	final DataObject dataObject;
	final String column;
	private final Vector<ComponentModificationListener> listeners = new Vector<ComponentModificationListener>();

	DataBinding(DataObject dataObject, String column) {
		this.dataObject = dataObject;
		this.column = column;
	}

	/** the column's text without the blanks that CHAR columns are padded with */
	String getText() {
		String text = dataObject.getText(column);
		return text == null ? "" : text.replaceAll("\\s+$", "");
	}

	/** true if the column is declared numeric (an int key such as LeserGruNi) */
	boolean isNumeric() {
		return isNumeric(dataObject, column);
	}

	static boolean isNumeric(DataObject dataObject, String column) {
		for (AbstractAttribute attribute : dataObject.getAttributes()) {
			if (attribute.getFieldName().equalsIgnoreCase(column)) {
				return attribute instanceof NumericAttribute;
			}
		}
		return false;
	}

	/** the value as key text: numbers in decimal form, texts without trailing blanks */
	String getKey() {
		return isNumeric() ? Integer.toString(dataObject.getInt(column)) : getText();
	}

	void setKey(String key) {
		if (isNumeric()) {
			int value = 0;
			try {
				value = Integer.parseInt(key == null ? "" : key.trim());
			} catch (NumberFormatException e) {
				// no choice is stored as 0
			}
			dataObject.setInt(column, value);
		} else {
			dataObject.setText(column, key == null ? "" : key);
		}
	}

	/** the key among keys that means value (compared without blanks), else the first key */
	static String match(String[] keys, String value) {
		for (String key : keys) {
			if (key != null && key.trim().equals(value == null ? "" : value.trim())) {
				return key;
			}
		}
		return keys.length > 0 ? keys[0] : null;
	}

	void add(ComponentModificationListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	void remove(ComponentModificationListener l) {
		listeners.remove(l);
	}

	/** fires when a released key leaves the field modified */
	void fireOnKeys(Component field, BooleanSupplier modified) {
		field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireIf(modified.getAsBoolean());
			}
		});
	}

	/** tells the listeners of a change made by the user */
	void fireIf(boolean modified) {
		if (modified) {
			fire();
		}
	}

	void fire() {
		for (ComponentModificationListener l : new Vector<ComponentModificationListener>(listeners)) {
			l.componentModified(new ComponentModifiedEvent());
		}
	}

	void free() {
		listeners.clear();
	}
}

package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * Combo box that remembers the item it was loaded with.
 */
@SuppressWarnings("serial")
public class MustComboBox extends JComboBox<Object> implements ModifiedInformer {

	private Object editBeginItem;

	public MustComboBox() {
		super();
	}

	public void setSelectedItemAsEditBeginValue(Object item) {
		setSelectedItem(item);
		editBeginItem = getSelectedItem();
	}

	public boolean isModified() {
		return !Objects.equals(getSelectedItem(), editBeginItem);
	}

	/**
	 * True unless the first entry (e.g. "&lt;all&gt;" or "Standard") is chosen.
	 */
	public boolean isSpecialChoice() {
		return getSelectedIndex() > 0;
	}

}

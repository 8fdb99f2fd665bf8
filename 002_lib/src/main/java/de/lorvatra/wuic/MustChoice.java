/*
 * Reports whether the selected index has moved from the one it was loaded with, which the
 * constructor or setEditBeginSelected records.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;

import javax.swing.JComboBox;

/**
 * Fixed choice among texts; remembers the index it was loaded with.
 */
@SuppressWarnings("serial")
public class MustChoice extends JComboBox<String> implements ModifiedInformer {

	private int editBeginIndex;

	public MustChoice() {
		super();
	}

	public MustChoice(String[] items) {
		super(items);
		// The combo box's own initial pick for items, or -1 when items is empty.
		editBeginIndex = getSelectedIndex();
	}

	public void setEditBeginSelected(int index) {
		setSelectedIndex(index);
		editBeginIndex = index;
	}

	public boolean isModified() {
		return getSelectedIndex() != editBeginIndex;
	}

}

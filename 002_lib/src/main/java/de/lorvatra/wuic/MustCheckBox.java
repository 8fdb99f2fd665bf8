/*
 * Remembers the state the box was loaded with: setEditBeginSelected selects it and stores it, and
 * isModified compares the current selection with it.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;

import javax.swing.JCheckBox;

/**
 * Check box that remembers the state it was loaded with.
 */
@SuppressWarnings("serial")
public class MustCheckBox extends JCheckBox implements ModifiedInformer {

	private boolean editBeginSelected;

	public MustCheckBox() {
		super();
	}

	public MustCheckBox(String text) {
		super(text);
	}

	public void setEditBeginSelected(boolean selected) {
		setSelected(selected);
		// Stored after setSelected, so the stored state matches what is shown.
		editBeginSelected = selected;
	}

	public boolean isModified() {
		return isSelected() != editBeginSelected;
	}

}

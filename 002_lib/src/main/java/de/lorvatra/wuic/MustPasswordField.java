/*
 * Password field that remembers the text it was loaded with, so isModified reports whether the
 * user changed it since setTextAsEditBeginValue.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;

import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class MustPasswordField extends JPasswordField implements ModifiedInformer {

	private String editBeginValue = "";

	public MustPasswordField() {
		this(15);
	}

	public MustPasswordField(int columns) {
		super(columns);
	}

	public String getPasswordText() {
		return new String(getPassword());
	}

	public void setTextAsEditBeginValue(String text) {
		setText(text);
		// Read back through getPassword, so the begin value is what isModified later compares
		// with.
		editBeginValue = getPasswordText();
	}

	public boolean isModified() {
		return !getPasswordText().equals(editBeginValue);
	}

}

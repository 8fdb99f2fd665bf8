/*
 * Wrapping text area that keeps the text it was loaded with, so isModified tells whether it
 * changed since setTextAsEditBeginValue.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ModifiedInformer;

import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class MustTextArea extends JTextArea implements ModifiedInformer {

	private String editBeginValue = "";

	public MustTextArea() {
		this(4, 40);
	}

	public MustTextArea(int rows, int columns) {
		super(rows, columns);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public void setTextAsEditBeginValue(String text) {
		setText(text);
		// Read back through getText, so the begin value is what isModified compares with.
		editBeginValue = getText();
	}

	public boolean isModified() {
		return !getText().equals(editBeginValue);
	}

	public boolean hasContent() {
		// Text made only of whitespace counts as no content.
		return getText().trim().length() > 0;
	}

}

/*
 * A JLabel subtype whose constructors only pass their argument up.
 */
package de.lorvatra.wuic;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class MustLabel extends JLabel {

	public MustLabel() {
		super();
	}

	public MustLabel(String text) {
		super(text);
	}

}

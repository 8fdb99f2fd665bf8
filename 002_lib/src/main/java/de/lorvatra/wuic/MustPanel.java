/*
 * A JPanel subtype whose only constructor calls the JPanel default one.
 */
package de.lorvatra.wuic;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MustPanel extends JPanel {

	public MustPanel() {
		super();
	}

}

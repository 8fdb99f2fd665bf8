package de.lorvatra.wuic;

import javax.swing.JButton;

/**
 * The small button after a key field that opens the administration of the keys.
 */
public class KeyButton {

	protected static JButton createButton() {
		MustButton button = MustButton.create("Open16.gif", "...");
		button.setToolTipText(GlobalInWuicStd.getFrameworkText("TEXT_OPEN"));
		return button;
	}

	/**
	 * A button that opens the main instance of adminFrameClass.
	 */
	public static JButton create(final Class<? extends MustFrame> adminFrameClass) {
		JButton button = createButton();
		button.addActionListener(e -> MustFrame.getOrCreateMainInstance(adminFrameClass).open());
		return button;
	}

}

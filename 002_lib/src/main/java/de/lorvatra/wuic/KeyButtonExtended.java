package de.lorvatra.wuic;

import de.lorvatra.middle.SessionResources;

import javax.swing.JButton;

/**
 * A key button that opens the administration as a tab of the main menu.
 */
public class KeyButtonExtended extends KeyButton {

	public static JButton create(SessionResources sr, final Class<? extends PublishableContainer> inlayClass,
			final MenuFrame.ContainerCreator creator) {
		JButton button = createButton();
		button.setIcon(sr.getImageIcon("Open16.gif"));
		button.addActionListener(e -> MainStd.getMainFrame().open(inlayClass, creator));
		return button;
	}

}

package de.lorvatra.wuic;

import java.awt.Component;

/**
 * Frame that hosts one action inlay (a PublishableContainer) when it is not shown as a tab: the
 * inlay is reactivated when the frame opens and deactivated and destroyed when it closes.
 */
public abstract class ActionFrame extends MustFrameWithStatusLabel implements PublishableContainer.Owner {

	private static final long serialVersionUID = 1L;

	private PublishableContainer getContainer() {
		for (Component c : getContentPane().getComponents()) {
			if (c instanceof PublishableContainer) {
				return (PublishableContainer) c;
			}
		}
		return null;
	}

	@Override
	public void open() {
		PublishableContainer container = getContainer();
		if (container != null) {
			if (getTitle() == null || getTitle().isEmpty()) {
				setTitle(container.getTitle());
			}
			if (!isVisible()) {
				container.reactivate(0);
			}
		}
		super.open();
	}

	@Override
	public void closeInstance() {
		PublishableContainer container = getContainer();
		if (container != null) {
			container.deactivate();
			container.destroy();
		}
		super.closeInstance();
	}
}

/*
 * Base frame for group actions. It ignores the window close button and never accepts closing due
 * to inactivity. It clears FrAccountSl's prime window before closing, and removing any published
 * container closes the whole frame.
 */
package lib.wui;

import de.lorvatra.wuic.ActionFrame;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.PublishableContainer;

public abstract class GroupActionFrame extends ActionFrame {
	
	public GroupActionFrame() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	@Override
	public MustFrameWithStatusLabel getFrame() {
		return this;
	}
	
	public boolean acceptsClosingDueToInactivity() {
		return false;
	}
	
	public void remove(PublishableContainer publishableContainer) {
		closeInstance();
	}

	public void closeInstance() {
		FrAccountSl.setPrimeWindow(null);
		super.closeInstance();
	}
	
}

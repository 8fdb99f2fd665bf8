package de.lorvatra.wuic;

/**
 * An inlay that can be published as a tab of the MenuFrame (or alone in an ActionFrame).
 */
@SuppressWarnings("serial")
public abstract class PublishableContainer extends MustContainer {

	/**
	 * The host of published inlays (the MenuFrame, an ActionFrame).
	 */
	public interface Owner extends MustContainer.Owner {
	}

	public PublishableContainer(Owner owner) {
		super(owner);
	}

	/**
	 * Called when the tab is shown (again); false refuses.
	 * 
	 * @param reason 0 when the user chose the tab, other values are the opener's own
	 */
	public boolean reactivate(int reason) {
		return reactivate();
	}
}

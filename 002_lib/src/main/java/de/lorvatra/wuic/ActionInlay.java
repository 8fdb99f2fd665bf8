package de.lorvatra.wuic;

import javax.swing.JPanel;

/**
 * Inlay of a batch action (e.g. a group loan): the selection form panelTop above, panelBottom
 * with the buttons below; the subclass arranges them.
 */
@SuppressWarnings("serial")
public abstract class ActionInlay extends PublishableContainer {

	protected AttributeList panelTop = new AttributeList();
	protected JPanel panelBottom = new JPanel();
	protected MustButton buttonCancel = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_CANCEL_BUTTON"));

	public ActionInlay(PublishableContainer.Owner owner) {
		super(owner);
		currentAttributeList = panelTop;
	}

	/**
	 * Whether the user may close the inlay now.
	 */
	public boolean isClosingAllowed() {
		return isClosingAllowed(MustFrame.CLOSE_BY_WINDOW);
	}
}

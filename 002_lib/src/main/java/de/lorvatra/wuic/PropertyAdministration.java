package de.lorvatra.wuic;

import java.awt.Frame;

/**
 * A window with a form and OK and cancel buttons; OK runs okButtonAction().
 */
public abstract class PropertyAdministration extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	private MustButton buttonOk;

	public PropertyAdministration() {
		this(null);
	}

	public PropertyAdministration(Frame ownerFrame) {
		super(ownerFrame);
	}

	/**
	 * Adds the OK and cancel buttons and sizes the window unless a stored layout was applied.
	 */
	@Override
	public void creationEnding() {
		if (buttonOk == null) {
			buttonOk = new MustButton(getTranslation("TEXT_OK_BUTTON"));
			MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
			buttonOk.addActionListener(e -> {
				generalActionBeginnung();
				okButtonAction();
				generalActionEnding();
			});
			buttonCancel.addActionListener(e -> closeInstance());
			panelButtons.add(buttonOk);
			panelButtons.add(buttonCancel);
			getRootPane().setDefaultButton(buttonOk);
		}
		packIfNotLaidOut();
	}

	/**
	 * Takes over the input; by default closes the window.
	 * 
	 * @return true if the input was taken over
	 */
	protected boolean okButtonAction() {
		closeInstance();
		return true;
	}
}

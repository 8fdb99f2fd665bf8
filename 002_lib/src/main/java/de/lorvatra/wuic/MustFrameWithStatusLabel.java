package de.lorvatra.wuic;

import de.lorvatra.middle.Exemptible;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Frame with a status line at the bottom (and the button panel above it); the frame type that
 * every inlay owner returns. Also carries the frame side of the form API.
 */
public class MustFrameWithStatusLabel extends MustFrame {

	private static final long serialVersionUID = 1L;

	public static final Cursor waitCursor = FormSupport.waitCursor;
	public static final Cursor defaultCursor = FormSupport.defaultCursor;

	final FormSupport form = new FormSupport(this);
	protected AttributeList currentAttributeList;
	protected JPanel panelButtons = form.panelButtons;
	protected MustStatusLabel statusLabel = form.statusLabel;

	public MustFrameWithStatusLabel() {
		this(null);
	}

	public MustFrameWithStatusLabel(Frame ownerFrame) {
		super(ownerFrame);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form.bottomPanel(), BorderLayout.SOUTH);
	}

	public MustFrameWithStatusLabel getFrame() {
		return this;
	}

	public String getAppResStr(String key) {
		return FormSupport.getAppResStr(key);
	}

	public void setMessage(String message) {
		form.setMessage(message);
	}

	@Override
	public void setMessageToKeep(String message) {
		form.setMessageToKeep(message, 0);
	}

	public void setMessageToKeep(String message, int mode) {
		form.setMessageToKeep(message, mode);
	}

	public void setMessageToKeep(String message, Component focus) {
		form.setMessageToKeep(message, focus);
	}

	public void resetMessage() {
		form.resetMessage();
	}

	public void generalActionBeginnung() {
		form.generalActionBeginnung();
	}

	public void generalActionEnding() {
		form.generalActionEnding();
	}

	/** a button in the button panel whose action runs with the wait cursor */
	void addButton(String text, Runnable action) {
		MustButton button = new MustButton(text);
		button.addActionListener(e -> {
			generalActionBeginnung();
			try {
				action.run();
			} finally {
				generalActionEnding();
			}
		});
		panelButtons.add(button);
	}

	/** a new form grid in the centre of the frame */
	public void newPanel() {
		newPanel(null);
	}

	/** a new form grid; with title as a tab */
	public void newPanel(String title) {
		if (form.formArea.getParent() == null) {
			getContentPane().add(form.formArea, BorderLayout.CENTER);
		}
		currentAttributeList = form.newPanel(title);
	}

	protected MustTextField createTextField(String label, int cols) {
		return form.createTextField(currentAttributeList, label, cols);
	}

	public MustDateField createDateField(String label) {
		return form.createDateField(currentAttributeList, label);
	}

	public void setToolTipText(String text) {
		form.setToolTipText(text);
	}

	public <T extends Exemptible> T register(T exemptible) {
		return form.register(exemptible);
	}

	protected void free() {
		form.free();
	}

	/** sizes and places the frame unless a stored layout was applied */
	protected void creationEnding() {
		FormSupport.creationEnding(this, isLaidOut());
	}

	@Override
	public void closeInstance() {
		super.closeInstance();
		free();
	}
}

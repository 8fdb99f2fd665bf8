package de.lorvatra.wuic;

import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A select dialog for few records: a single input field (uniqueInputField) whose text lists
 * the matching records as it is typed.
 */
public abstract class SimpleDataSelectDialogFew extends SimpleDataSelectDialog {

	private static final long serialVersionUID = 1L;

	protected MustTextField uniqueInputField;

	public SimpleDataSelectDialogFew(Frame owner, String label) {
		super(owner);
		construct(label);
	}

	public SimpleDataSelectDialogFew(MustDialog owner, String label) {
		super(owner);
		construct(label);
	}

	private void construct(String label) {
		newPanel();
		uniqueInputField = createTextField(label, 20);
		uniqueInputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					fillList();
					uniqueInputField.requestFocusInWindow();
				}
			}
		});
		buttonList.setVisible(false);
	}
}

package de.lorvatra.wuic;

import de.lorvatra.middle.ConfirmationMatter;
import de.lorvatra.middle.ConversationMatter;

import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Modal message boxes, used through the static methods only: texts, yes/no questions, the
 * save/cancel/return decision and text input.
 */
public class StandardDialog extends MustDialog {

	private static final long serialVersionUID = 1L;

	/** answers of saveCancelReturnDecision */
	public static final int SAVE = 1;
	public static final int RETURN = 2;
	public static final int CANCEL = 3;

	/** index of the button pressed, -1 if the dialog was closed otherwise */
	private int answer = -1;

	private StandardDialog(Object owner, String title, String[] lines, JComponent input, String... buttonTexts) {
		super(optimize(toFrame(owner)));
		setTitle(title == null ? "" : title);
		newPanel();
		JComponent text = FormSupport.textPanel(lines);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		currentAttributeList.appendFullRowSpan(text);
		if (input != null) {
			currentAttributeList.appendFullRowSpan(input);
		}
		for (int i = 0; i < buttonTexts.length; i++) {
			final int index = i;
			MustButton button = new MustButton(buttonTexts[i]);
			button.addActionListener(e -> {
				answer = index;
				closeInstance();
			});
			panelButtons.add(button);
			if (i == 0) {
				getRootPane().setDefaultButton(button);
			}
		}
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** message boxes get their size from their text, no stored layout */
	@Override
	public void closeInstance() {
		setVisible(false);
		dispose();
	}

	private static Frame toFrame(Object owner) {
		if (owner instanceof Frame) {
			return (Frame) owner;
		}
		if (owner instanceof Component) {
			Object window = SwingUtilities.getWindowAncestor((Component) owner);
			if (window instanceof Frame) {
				return (Frame) window;
			}
		}
		return null;
	}

	/** the given frame, or the main frame if there is none */
	public static Frame optimize(Frame owner) {
		if (owner != null) {
			return owner;
		}
		return MainStd.getMainFrame();
	}

	private static int show(Object owner, String title, String[] lines, JComponent input, String... buttons) {
		StandardDialog dialog = new StandardDialog(owner, title, lines, input, buttons);
		dialog.setVisible(true);
		return dialog.answer;
	}

	private static String[] toArray(Vector<?> lines) {
		String[] result = new String[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = String.valueOf(lines.get(i));
		}
		return result;
	}

	public static void presentText(Object owner, String[] lines) {
		presentText(owner, lines, FormSupport.getTranslation("TEXT_INFORMATION"));
	}

	public static void presentText(Object owner, String[] lines, String title) {
		show(owner, title, lines, null, FormSupport.getTranslation("TEXT_OK_BUTTON"));
	}

	public static void presentText(Object owner, Vector<?> lines, String title) {
		presentText(owner, toArray(lines), title);
	}

	public static boolean generalConfirme(Object owner, String[] lines) {
		return generalConfirme(owner, FormSupport.getTranslation("TEXT_CONFIRMATION"), lines);
	}

	public static boolean generalConfirme(Object owner, Vector<?> lines) {
		return generalConfirme(owner, toArray(lines));
	}

	public static boolean generalConfirme(Object owner, String title, Vector<?> lines) {
		return generalConfirme(owner, title, toArray(lines));
	}

	/** true if the user answers yes */
	public static boolean generalConfirme(Object owner, String title, String[] lines) {
		return show(owner, title, lines, null, FormSupport.getTranslation("TEXT_YES"),
				FormSupport.getTranslation("TEXT_NO")) == 0;
	}

	public static boolean deletionConfirmed(Object owner, String[] lines) {
		return generalConfirme(owner, FormSupport.getTranslation("TEXT_CONFIRM_DELETION"), lines);
	}

	/**
	 * Shows a matter of a booking: a ConfirmationMatter is a yes/no question, any other matter
	 * a text to acknowledge.
	 * @return false if the user said no to a confirmation
	 */
	public static boolean handle(MustFrameWithStatusLabel frame, ConversationMatter matter) {
		String title = matter.getTitle() != null ? matter.getTitle() : FormSupport.getTranslation("TEXT_INFORMATION");
		if (matter instanceof ConfirmationMatter) {
			return generalConfirme(frame, title, matter.getLines());
		}
		presentText(frame, matter.getLines(), title);
		return true;
	}

	/**
	 * Asks what to do with unsaved input before closing.
	 * @return SAVE, RETURN (back to the input) or CANCEL (close without saving)
	 */
	public static int saveCancelReturnDecision(Object owner) {
		switch (show(owner, FormSupport.getTranslation("TEXT_CONFIRMATION"),
				new String[] {FormSupport.getTranslation("TEXT_SAVE_CHANGES_QUESTION")}, null,
				FormSupport.getTranslation("TEXT_YES"), FormSupport.getTranslation("TEXT_NO"),
				FormSupport.getTranslation("TEXT_RETURN_TO_CORRECT"))) {
		case 0:
			return SAVE;
		case 1:
			return CANCEL;
		default:
			return RETURN;
		}
	}

	private static String getInput(Object owner, String prompt, JTextComponent field) {
		JComponent input = field instanceof JTextArea ? new JScrollPane(field) : field;
		int answer = show(owner, prompt, new String[] {prompt}, input, FormSupport.getTranslation("TEXT_OK_BUTTON"),
				FormSupport.getTranslation("TEXT_CANCEL_BUTTON"));
		return answer == 0 ? field.getText() : null;
	}

	/** a line of text, or null if canceled */
	public static String getStringInput(Object owner, String prompt) {
		return getInput(owner, prompt, new JTextField(40));
	}

	/** a text of several lines, or null if canceled */
	public static String getStringInputBig(Object owner, String prompt, String text) {
		JTextArea area = new JTextArea(text, 8, 50);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return getInput(owner, prompt, area);
	}
}

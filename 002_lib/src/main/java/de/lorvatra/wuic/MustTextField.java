package de.lorvatra.wuic;

import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.middle.ModifiedInformer;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that remembers the value it was loaded with (isModified), can be required, can
 * transform and limit what is typed, and tells ContentChangeListeners about changes.
 */
@SuppressWarnings("serial")
public class MustTextField extends JTextField implements ModifiedInformer {

	/**
	 * Change type of a change typed by the user, reported after each key.
	 */
	public static final int CHANGE_TYPED = 1;

	/**
	 * Change type of a change set by the program or completed by the user (focus lost, Enter).
	 */
	public static final int CHANGE_COMPLETED = 0;

	protected static final Color REQUIRED_BACKGROUND = new Color(255, 255, 210);

	private String editBeginValue = "";

	private boolean required;

	private boolean capitalization;

	private boolean umlautTransformation;

	private int maxChars;

	private Vector<ContentChangeListener> contentChangeListeners;

	private String lastTypedText = "";

	private String lastCompletedText = "";

	private RightMouseProvider rightMouseProvider;

	public MustTextField() {
		this(0);
	}

	public MustTextField(int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new InputFilter());
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateRequiredBackground();
			}

			public void removeUpdate(DocumentEvent e) {
				updateRequiredBackground();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public MustTextField(int columns, int maxChars, boolean capitalization) {
		this(columns);
		setMaxChars(maxChars);
		setCapitalization(capitalization);
	}

	/**
	 * Applies capitalization, umlaut transformation and the maximum length to what is typed or
	 * set.
	 */
	private class InputFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text != null) {
				text = transform(text);
				if (maxChars > 0) {
					int room = maxChars - (fb.getDocument().getLength() - length);
					if (room <= 0) {
						return;
					}
					if (text.length() > room) {
						text = text.substring(0, room);
					}
				}
			}
			super.replace(fb, offset, length, text, attrs);
		}
	}

	protected String transform(String text) {
		if (umlautTransformation) {
			text = text.replace("\u00e4", "ae").replace("\u00f6", "oe").replace("\u00fc", "ue")
					.replace("\u00c4", "AE").replace("\u00d6", "OE").replace("\u00dc", "UE")
					.replace("\u00df", "ss");
		}
		if (capitalization) {
			text = text.toUpperCase();
		}
		return text;
	}

	public void setText(String text) {
		super.setText(text);
		lastTypedText = getText();
		fireContentChangedIfChanged(CHANGE_COMPLETED);
	}

	/**
	 * Shows text as the value that isModified() compares with.
	 */
	public void setTextAsEditBeginValue(String text) {
		setText(text);
		editBeginValue = getText();
	}

	public boolean isModified() {
		return !getText().equals(editBeginValue);
	}

	public boolean hasContent() {
		return getText().trim().length() > 0;
	}

	public boolean isFilled() {
		return hasContent();
	}

	/**
	 * True if the input is formally valid; plain text always is.
	 */
	public boolean isContentValid() {
		return true;
	}

	public void setRequired(boolean required) {
		this.required = required;
		updateRequiredBackground();
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isRequirementUnfulfilled() {
		return required && !hasContent();
	}

	private void updateRequiredBackground() {
		if (required || REQUIRED_BACKGROUND.equals(getBackground())) {
			setBackground(isRequirementUnfulfilled() ? REQUIRED_BACKGROUND : UIManager.getColor("TextField.background"));
		}
	}

	public void setCapitalization(boolean capitalization) {
		this.capitalization = capitalization;
	}

	/**
	 * Upper case, and umlauts and sharp s replaced by their two-letter forms (e.g. for IBANs).
	 */
	public void setCapitalizationAndUmlautTransformation(boolean on) {
		this.capitalization = on;
		this.umlautTransformation = on;
	}

	/**
	 * At most maxChars characters can be entered; 0 means no limit.
	 */
	public void setMaxChars(int maxChars) {
		this.maxChars = maxChars;
	}

	public void setOnSelectAllOnFocusGained() {
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				selectAll();
			}
		});
	}

	public RightMouseProvider getRightMouseProvider() {
		if (rightMouseProvider == null) {
			rightMouseProvider = new RightMouseProvider(this);
		}
		return rightMouseProvider;
	}

	/**
	 * The listener hears CHANGE_TYPED after each key that changed the text, and CHANGE_COMPLETED
	 * when the text was set by the program or the user left the field or pressed Enter after a
	 * change.
	 */
	public void addContentChangeListener(ContentChangeListener l) {
		if (contentChangeListeners == null) {
			contentChangeListeners = new Vector<ContentChangeListener>();
			lastTypedText = getText();
			lastCompletedText = getText();
			addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (!getText().equals(lastTypedText)) {
						lastTypedText = getText();
						fireContentChanged(CHANGE_TYPED);
					}
				}
			});
			addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					fireContentChangedIfChanged(CHANGE_COMPLETED);
				}
			});
			addActionListener(e -> fireContentChangedIfChanged(CHANGE_COMPLETED));
		}
		contentChangeListeners.add(l);
	}

	private void fireContentChangedIfChanged(int changeType) {
		if (contentChangeListeners != null && !getText().equals(lastCompletedText)) {
			lastCompletedText = getText();
			fireContentChanged(changeType);
		}
	}

	protected void fireContentChanged(int changeType) {
		if (contentChangeListeners != null) {
			for (ContentChangeListener l : new Vector<ContentChangeListener>(contentChangeListeners)) {
				l.contentChanged(changeType);
			}
		}
	}

}

/*
 * Builds a dialog around a FormSupport that holds the form grid, the button panel, the status line
 * and the registered objects, and almost every method here hands its work to it. The constructors
 * lay the content pane out and try to restore a stored layout, remembering whether that worked.
 * Callers call newPanel before any create method, because those add to currentAttributeList, and
 * finish with creationEnding. Closing, by the window button or directly, goes through
 * closeInstance, which stores the layout, disposes the dialog and frees what was registered.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.Exemptible;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

/**
 * Base dialog (modal unless said otherwise): form grid in the centre, button panel and status
 * line below, window bounds stored per class like MustFrame.
 */
public class MustDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken from FormSupport, so dialogs and forms switch to the same cursor objects.
	 */
	public static final Cursor waitCursor = FormSupport.waitCursor;
	public static final Cursor defaultCursor = FormSupport.defaultCursor;

	/**
	 * The field initializers run in order, so form exists before panelButtons and statusLabel
	 * below read its parts.
	 */
	final FormSupport form = new FormSupport(this);
	protected AttributeList currentAttributeList;
	protected JPanel panelButtons = form.panelButtons;
	protected MustStatusLabel statusLabel = form.statusLabel;
	/**
	 * True once a stored layout was applied; creationEnding then leaves size and position alone.
	 */
	private boolean laidOut;

	public MustDialog(Frame owner) {
		this(owner, true);
	}

	public MustDialog(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	/** a modal dialog owned by another dialog (or any window) */
	public MustDialog(Window owner) {
		// Application-modal, so the dialog blocks the other windows of the program, not only its
		// owner.
		super(owner, ModalityType.APPLICATION_MODAL);
		init();
	}

	private void init() {
		// The close button then only fires windowClosing, so every close by the window runs
		// closeInstance and its cleanup.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeInstance();
			}
		});
		form.layoutInto(getContentPane());
		// Runs after layoutInto; its result decides what creationEnding does.
		laidOut = FormSupport.restoreLayout(this);
	}

	public String getAppResStr(String key) {
		return FormSupport.getAppResStr(key);
	}

	public String getTranslation(String key) {
		return FormSupport.getTranslation(key);
	}

	public void setMessage(String message) {
		form.setMessage(message);
	}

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

	/**
	 * Must come before any create method, which adds to currentAttributeList, null until a panel
	 * exists.
	 */
	public void newPanel() {
		currentAttributeList = form.newPanel(null);
	}

	public void newPanel(String title) {
		currentAttributeList = form.newPanel(title);
	}

	public MustTextField createTextField(String label, int cols) {
		return form.createTextField(currentAttributeList, label, cols);
	}

	/** a field without label in the current row */
	public MustTextField createTextField(int cols) {
		return form.createTextField(currentAttributeList, null, cols);
	}

	public MustIntField createIntField(String label) {
		return form.createIntField(currentAttributeList, label);
	}

	public MustLongField createLongField(String label) {
		return form.createLongField(currentAttributeList, label);
	}

	public MustDecimalField createDecimalField(String label) {
		return form.createDecimalField(currentAttributeList, label);
	}

	public MustDateField createDateField(String label) {
		return form.createDateField(currentAttributeList, label);
	}

	public MustCheckBox createCheckBox(String label, String text) {
		return form.createCheckBox(currentAttributeList, label, text);
	}

	public MustPasswordField createPasswordField(String label, int cols) {
		return form.createPasswordField(currentAttributeList, label, cols);
	}

	public MustTextArea createTextArea(String label) {
		return form.createTextArea(currentAttributeList, label, 4, 40);
	}

	public RadioButtonPanel createRadioButtons(String label, String[] keys, String[] texts) {
		return form.createRadioButtons(currentAttributeList, label, keys, texts);
	}

	/** sets the tool tip of the field created last */
	public void setToolTipText(String text) {
		form.setToolTipText(text);
	}

	public <T extends Exemptible> T register(T exemptible) {
		return form.register(exemptible);
	}

	protected void free() {
		form.free();
	}

	public void setHelpContext(String context) {
		form.setHelpContext(context, null);
	}

	public void setHelpContext(String context, String anchor) {
		form.setHelpContext(context, anchor);
	}

	public boolean isLaidOut() {
		return laidOut;
	}

	/** sizes and places the dialog unless a stored layout was applied */
	protected void creationEnding() {
		FormSupport.creationEnding(this, laidOut);
	}

	/** stores the layout, hides and disposes the dialog and frees what was registered */
	public void closeInstance() {
		// The layout is stored before the dialog is hidden and disposed; free runs last.
		FormSupport.storeLayout(this);
		setVisible(false);
		dispose();
		free();
	}
}

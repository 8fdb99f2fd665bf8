/*
 * Base of input dialogs that run act() and, optionally, a batch thread. The constructor creates OK
 * and Cancel in panelButtons, makes OK the default button and marks a closed window as canceled;
 * actionPerformed dispatches on the button commands. isCanceled is shared by Cancel, the window
 * listener and setVisible, which clears it on every show. The create and append helpers fill the
 * inherited form row by row, and threadDone takes the finished thread's result, handing its output
 * file to Browser.visitURL or reporting the failure.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.FileDetermination;
import de.lorvatra.middle.ImageResource;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The standard start dialog: the subclass builds its form in the constructor and ends with
 * creationEnding(). OK runs isInputAccepted(), then act() and the thread of a
 * ThreadSpecification, then closes the dialog; Cancel closes it as canceled.
 */
public abstract class ParameterDialog extends MustDialog implements ActionListener, ThreadDoneListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Action commands of the two buttons; actionPerformed compares against these, so any other
	 * command does nothing there.
	 */
	static final String COMMAND_OK = "OK";
	static final String COMMAND_CANCEL = "Cancel";

	/**
	 * Lets the dialog run its job as a batch thread after act(): the thread is shown with a
	 * controller frame and reports to the dialog's threadDone.
	 */
	public static abstract class ThreadSpecification {

		public abstract InterruptibleBatchThread createThread();

		public abstract String getTitle();
	}

	protected Frame ownerFrame;
	protected MustButton buttonOk;
	protected MustButton buttonCancel;
	/** true after Cancel or closing the window (until the dialog is shown again) */
	protected boolean isCanceled;
	/**
	 * Read only when OK is accepted; null means OK runs act() without a thread.
	 */
	private ThreadSpecification threadSpecification;

	public ParameterDialog(Frame ownerFrame) {
		super(ownerFrame);
		this.ownerFrame = ownerFrame;
		buttonOk = createButton(getTranslation("TEXT_OK_BUTTON"), COMMAND_OK);
		buttonCancel = createButton(getTranslation("TEXT_CANCEL_BUTTON"), COMMAND_CANCEL);
		getRootPane().setDefaultButton(buttonOk);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				isCanceled = true;
			}
		});
	}

	/** a dialog opened from another dialog; it belongs to that dialog's frame */
	public ParameterDialog(Dialog ownerDialog) {
		// getFrameForComponent climbs to the nearest Frame ancestor, or to JOptionPane's shared
		// root frame when there is none.
		this(JOptionPane.getFrameForComponent(ownerDialog));
	}

	private MustButton createButton(String text, String command) {
		MustButton button = new MustButton(text, command, this);
		panelButtons.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent e) {
		if (COMMAND_OK.equals(e.getActionCommand())) {
			// The ending sits in finally, so it runs even when isInputAccepted, act or thread
			// creation throws.
			generalActionBeginnung();
			try {
				// Rejected input leaves the dialog open with isCanceled unchanged and starts
				// nothing.
				if (isInputAccepted()) {
					act();
					// Reached only when act() returned normally; an exception from act skips the
					// thread and the closing.
					startThread();
					closeInstance();
				}
			} finally {
				generalActionEnding();
			}
		} else if (COMMAND_CANCEL.equals(e.getActionCommand())) {
			isCanceled = true;
			closeInstance();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Cleared only on showing, so after hiding the caller can still read whether the last use
		// was canceled.
		if (visible) {
			isCanceled = false;
		}
		super.setVisible(visible);
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Validation hook; returning false skips act(), the thread and the closing.
	 */
	protected boolean isInputAccepted() {
		return true;
	}

	/**
	 * Called on the thread that delivered the OK action, before startThread, so anything it sets
	 * up exists when the thread is created.
	 */
	protected abstract void act();

	public void setThreadSpecification(ThreadSpecification threadSpecification) {
		this.threadSpecification = threadSpecification;
	}

	private void startThread() {
		if (threadSpecification == null) {
			return;
		}
		InterruptibleBatchThread thread = threadSpecification.createThread();
		thread.setThreadController(new BatchThreadControllerFrame(threadSpecification.getTitle()));
		// The dialog listens before start(), so even a thread that finishes at once reaches
		// threadDone.
		thread.addThreadDoneListener(this);
		thread.start();
	}

	/**
	 * Shows the output of a thread that wrote a file, or the failure.
	 */
	public void threadDone(ThreadDoneEvent e) {
		if (!e.wasSuccessful()) {
			presentFailure(e.getException(), e.getEventMessage());
		} else if (e.getSource() instanceof FileDetermination) {
			String outputPath = ((FileDetermination) e.getSource()).getOutputPath();
			if (outputPath != null) {
				Browser.visitURL("file://" + outputPath);
			}
		}
	}

	public void presentFailure(Exception e) {
		presentFailure(e, null);
	}

	private void presentFailure(Exception e, String message) {
		// The exception's message wins over the event message, with toString when it has none;
		// with neither, only the not-completed line is shown. Example: e null and message "disk
		// full" adds a reason line ending in ": disk full".
		String reason = message;
		if (e != null) {
			reason = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		String[] lines = reason == null ? new String[] { getTranslation("TEXT_NOT_COMPLETED") }
				: new String[] { getTranslation("TEXT_NOT_COMPLETED"), getTranslation("TEXT_REASON") + ": " + reason };
		// invokeLater moves the message window onto the Swing event thread, whatever thread
		// reports the failure.
		SwingUtilities.invokeLater(() -> StandardDialog.presentText(ownerFrame, lines, getTranslation("TEXT_FAILURE")));
	}

	public Frame getFrame() {
		return ownerFrame;
	}

	// form

	/** marks the field created last as optional (its tool tip says so unless it has one) */
	public void optional() {
		// addSpecification also sets lastComponent, so after a file or directory specification
		// this marks its path component.
		if (form.lastComponent instanceof JComponent && ((JComponent) form.lastComponent).getToolTipText() == null) {
			((JComponent) form.lastComponent).setToolTipText(getTranslation("TEXT_OPTIONAL_ENTRY"));
		}
	}

	/** appends a text to the current row */
	public void append(String text) {
		currentAttributeList.append(text);
	}

	public void append(Component component) {
		currentAttributeList.append(component);
	}

	public MustTextField createTextField(String label, int cols, DataObject choiceSource, String choiceColumn) {
		MustTextField field = createTextField(label, cols);
		new ChoiceManagerByDataObject(field, choiceSource, choiceColumn);
		return field;
	}

	/** a date field in the current row */
	public MustDateField createDateField() {
		return form.createDateField(currentAttributeList, null);
	}

	public MustTextArea createTextAreaInScrollPane(String label) {
		return form.createTextArea(currentAttributeList, label, 8, 40);
	}

	public JLabel createTextPresenter(String label) {
		return form.append(currentAttributeList, label, new MustLabel());
	}

	public RadioButtonPanel createRadioButtons(String label, KeyValuePairAlpha[] pairs) {
		String[] keys = new String[pairs.length];
		String[] texts = new String[pairs.length];
		// Splits the pairs into parallel key and text arrays in the same order, so button i shows
		// texts[i] for keys[i].
		for (int i = 0; i < pairs.length; i++) {
			keys[i] = pairs[i].getKey();
			texts[i] = pairs[i].getValue();
		}
		return createRadioButtons(label, keys, texts);
	}

	public VariableChoice createChoice(String label, KeyValuePairAlpha[] pairs) {
		return form.append(currentAttributeList, label, new VariableChoice(pairs));
	}

	public VariableChoiceNumKey createChoice(String label, KeyValuePairNum[] pairs) {
		return form.append(currentAttributeList, label, new VariableChoiceNumKey(pairs));
	}

	public HalfDataComboBox createComboBox(String label, DataObject dataObject, String visibleColumn) {
		return form.append(currentAttributeList, label, new HalfDataComboBox(dataObject, visibleColumn));
	}

	public HalfDataComboBox createComboBox(String label, DataObject dataObject, String visibleColumn,
			String orderBy, String nameForNoChoice) {
		return form.append(currentAttributeList, label,
				new HalfDataComboBox(dataObject, visibleColumn, orderBy, nameForNoChoice, -1));
	}

	public HalfDataComboBox createComboBox(String label, DataObject dataObject, String visibleColumn,
			HalfDataComboBox.Variant variant) {
		return form.append(currentAttributeList, label,
				new HalfDataComboBox(dataObject, visibleColumn, visibleColumn, variant));
	}

	<T extends FileSpecification> T addSpecification(String label, T specification) {
		specification.addTo(currentAttributeList, label);
		// Pointing lastComponent at the path component lets a following optional() set the tool
		// tip of the path field.
		form.lastComponent = specification.getPathComponent();
		return specification;
	}

	public FileSpecification createFileSpecification(String label) {
		return addSpecification(label, new FileSpecification(ownerFrame));
	}

	public DirectorySpecification createDirectorySpecification(String label, String path) {
		return addSpecification(label, new DirectorySpecification(ownerFrame, path));
	}

	/** focuses the field, file or directory specification the message is about */
	public void setMessageToKeep(String message, Object about) {
		// Components go to the inherited overload; a FileSpecification gets the plain message and
		// then the focus; any other object gets only the message.
		if (about instanceof Component) {
			setMessageToKeep(message, (Component) about);
		} else {
			setMessageToKeep(message);
			if (about instanceof FileSpecification) {
				((FileSpecification) about).requestFocusInWindow();
			}
		}
	}

	public void setImageIcon(String imageName) {
		ImageIcon icon = GlobalInWuicStd.getInstanceStd().getImageIcon(imageName);
		if (icon != null) {
			setIconImage(icon.getImage());
		}
	}

	public void setIconImages(String[] imageNames, ImageResource imageResource) {
		List<Image> images = new ArrayList<>();
		for (String name : imageNames) {
			ImageIcon icon = imageResource.getImageIcon(name);
			// Names without an icon are skipped, so the list keeps only found images, in the given
			// order.
			if (icon != null) {
				images.add(icon.getImage());
			}
		}
		setIconImages(images);
	}

	public void packAndLocateInCenterIfNotLaidOut() {
		// When isLaidOut() is true, the current size and position are kept untouched.
		if (!isLaidOut()) {
			pack();
			setLocationRelativeTo(getOwner());
		}
	}
}

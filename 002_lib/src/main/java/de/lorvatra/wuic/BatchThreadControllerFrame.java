package de.lorvatra.wuic;

import de.lorvatra.middle.ThreadController;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Small window of a background task: shows its status and lets the user cancel it. It appears
 * with the first status or when the task enables its cancel button, and closes when the task is
 * done.
 */
public class BatchThreadControllerFrame extends MustFrameWithStatusLabel implements ThreadController {

	private static final long serialVersionUID = 1L;

	private final JLabel statusInformation = new JLabel(" ");
	private final MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
	private volatile boolean toCancel;
	private volatile boolean done;

	public BatchThreadControllerFrame() {
		this(null);
	}

	public BatchThreadControllerFrame(String title) {
		setTitle(title);
		statusInformation.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(statusInformation, BorderLayout.CENTER);
		buttonCancel.addActionListener(e -> cancel());
		panelButtons.add(buttonCancel);
		if (!isLaidOut()) {
			setSize(450, 150);
			setLocationRelativeTo(null);
		}
	}

	private void cancel() {
		toCancel = true;
		buttonCancel.setEnabled(false);
		statusLabel.setRemainStatus(getTranslation("TEXT_CANCELED"));
	}

	private void showIfNotDone() {
		SwingUtilities.invokeLater(() -> {
			if (!done && !isVisible()) {
				setVisible(true);
			}
		});
	}

	@Override
	public void setStatusInformation(String text) {
		SwingUtilities.invokeLater(() -> statusInformation.setText(text));
		showIfNotDone();
	}

	@Override
	public boolean isToCancel() {
		return toCancel;
	}

	@Override
	public void setCancelButtonEnabled(boolean enabled) {
		SwingUtilities.invokeLater(() -> buttonCancel.setEnabled(enabled && !toCancel));
		if (enabled) {
			showIfNotDone();
		}
	}

	@Override
	public void taskIsDone() {
		done = true;
		SwingUtilities.invokeLater(() -> closeInstance());
	}

	/** closing the window while the task runs cancels it */
	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		if (!done) {
			cancel();
		}
		return true;
	}
}

package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Window with a message, a progress bar and a cancel button for work done by act() in a thread
 * of its own (startThread); the window closes when act() ends.
 */
public abstract class ProgressFrame extends MustFrame {

	private static final long serialVersionUID = 1L;

	private final JLabel message = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar();
	private volatile boolean canceled;

	public ProgressFrame() {
		message.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(message, BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		center.add(progressBar, BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(e -> canceled = true);
		buttons.add(buttonCancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		if (!isLaidOut()) {
			setSize(450, 160);
			setLocationRelativeTo(null);
		}
	}

	/** the work; it asks isCanceled() between its steps */
	protected abstract void act();

	/** shows the window and runs act() in a new thread */
	public void startThread() {
		open();
		new MustThread(() -> {
			try {
				act();
			} catch (RuntimeException e) {
				Logger.getInstance().error(getClass(), e);
			} finally {
				SwingUtilities.invokeLater(() -> closeInstance());
			}
		}, getTitle()).start();
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** closing the window cancels the work */
	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		canceled = true;
		return true;
	}

	public void setMessage(String text) {
		SwingUtilities.invokeLater(() -> message.setText(text));
	}

	public void setProgressMaximum(int maximum) {
		progressBar.setMaximum(maximum);
	}

	public void setProgressValue(int value) {
		SwingUtilities.invokeLater(() -> progressBar.setValue(value));
	}
}

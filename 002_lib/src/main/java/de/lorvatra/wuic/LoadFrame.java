package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Start window without decoration: the start image and a status line. It is also the owner of
 * the dialogs shown while starting.
 */
public class LoadFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JLabel statusText = new JLabel(" ", SwingConstants.CENTER);

	public LoadFrame(String imagePath, int width, int height) {
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(new ImageIcon(imagePath)), BorderLayout.CENTER);
		statusText.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		statusText.setOpaque(true);
		statusText.setBackground(Color.WHITE);
		getContentPane().add(statusText, BorderLayout.SOUTH);
		setSize(width, height + statusText.getPreferredSize().height);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setStatusText(String text) {
		statusText.setText(text);
	}

	/** shows the last text, then closes the window after delayMillis */
	public void completeAndClose(String text, int delayMillis) {
		setStatusText(text);
		Timer timer = new Timer(delayMillis, e -> dispose());
		timer.setRepeats(false);
		timer.start();
	}
}

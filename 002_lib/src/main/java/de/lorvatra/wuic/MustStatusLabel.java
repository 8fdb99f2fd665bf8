package de.lorvatra.wuic;

import javax.swing.JLabel;

/**
 * The status line: a text that stays (setRemainStatus) and temporary messages over it (setStatus).
 */
@SuppressWarnings("serial")
public class MustStatusLabel extends JLabel {

	private String remainStatus = " ";

	public MustStatusLabel() {
		super(" ");
	}

	/**
	 * Shows text until the next temporary message or reset.
	 */
	public void setRemainStatus(String text) {
		remainStatus = text == null || text.length() == 0 ? " " : text;
		setText(remainStatus);
	}

	/**
	 * Shows text until resetTemporaryMessage().
	 */
	public void setStatus(String text) {
		setText(text == null || text.length() == 0 ? " " : text);
	}

	/**
	 * Shows the remaining text again.
	 */
	public void resetTemporaryMessage() {
		setText(remainStatus);
	}

	public void reset() {
		remainStatus = " ";
		setText(remainStatus);
	}

}

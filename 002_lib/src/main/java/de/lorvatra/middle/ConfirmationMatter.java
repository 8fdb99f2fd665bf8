package de.lorvatra.middle;

/**
 * A matter the user answers with yes or no.
 */
public class ConfirmationMatter extends ConversationMatter {

	public ConfirmationMatter(String title, String[] lines, String soundToPlay) {
		super(title, lines, soundToPlay);
	}

}

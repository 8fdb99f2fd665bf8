package de.lorvatra.middle;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A booking (e.g. a loan) that may need the user's confirmation. Confirmations hold for the
 * subject set by setAbout() until the subject changes.
 */
public class Transaction extends ExemptibleManagerImplementation {

	private String about;
	private final Set<String> confirmed = new HashSet<>();

	/**
	 * Sets the subject of the current booking (e.g. reader and barcode); a new subject drops the
	 * confirmations given before.
	 */
	protected void setAbout(String subject) {
		if (about == null || !about.equals(subject)) {
			confirmed.clear();
		}
		about = subject;
	}

	/**
	 * Notes a decision the user gave for the current subject: the equality id of the matter
	 * confirmed.
	 */
	protected void setConfirmed(String decision) {
		confirmed.add(decision);
	}

	/**
	 * True unless the matter was confirmed already for the current subject.
	 */
	protected boolean isToConfirme(ConfirmationMatter matter) {
		return matter == null || !confirmed.contains(matter.getEqualityId());
	}

	/**
	 * Asks the certifier about the matter. If it agrees, the matter counts as confirmed and false
	 * is returned. Otherwise (also without a certifier) the booking result is marked as not booked
	 * with the matter's title and sound, and true is returned.
	 */
	protected boolean isToBreak(ConfirmationMatter matter, ImmediateCertifier certifier, BookResult bookResult) {
		if (certifier != null && certifier.handle(matter)) {
			confirmed.add(matter.getEqualityId());
			return false;
		}
		bookResult.booked = false;
		bookResult.message = matter.getTitle();
		bookResult.soundToPlay = matter.getSoundToPlay();
		if (certifier == null) {
			// the caller may ask the user and book again with the matter's equality id
			bookResult.infoMatter = matter;
		}
		return true;
	}

	public static class Message {

		public String messageText;
		public boolean forceConfirmation;

		public Message(String messageText) {
			this(messageText, false);
		}

		public Message(String messageText, boolean forceConfirmation) {
			this.messageText = messageText;
			this.forceConfirmation = forceConfirmation;
		}

	}

	/**
	 * The outcome of a booking, with messages to show and the sound to play.
	 */
	public class BookResult {

		public boolean booked;
		public String message;
		public String soundToPlay;
		public ConversationMatter infoMatter;
		/** null while there is no message */
		public Vector<Message> infoMessages;

		public BookResult() {
		}

		public void addInfoMessage(String message) {
			addInfoMessage(message, null, false);
		}

		public void addInfoMessage(String message, String sound) {
			addInfoMessage(message, sound, false);
		}

		/**
		 * @param sound replaces the sound to play, if not null
		 * @param forceConfirmation the user must confirm the message
		 */
		public void addInfoMessage(String message, String sound, boolean forceConfirmation) {
			if (infoMessages == null) {
				infoMessages = new Vector<>();
			}
			infoMessages.add(new Message(message, forceConfirmation));
			if (sound != null) {
				soundToPlay = sound;
			}
		}

		/**
		 * Sets the sound unless a message brought its own.
		 */
		public void setUniqueSound(String sound) {
			if (soundToPlay == null) {
				soundToPlay = sound;
			}
		}

	}

}

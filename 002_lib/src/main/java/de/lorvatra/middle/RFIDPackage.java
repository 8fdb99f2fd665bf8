package de.lorvatra.middle;

import java.util.Vector;

/**
 * What an RFID reader found on its antenna: media and reader cards.
 */
public class RFIDPackage {

	public Vector<Media> medien = new Vector<>();
	public int nbrOfUserCards;
	public String userId;
	/** the reader's return code (negative for errors) */
	public int returnCode;

	/**
	 * True if a reader card lies with the media, so that they are to be lent to that reader.
	 */
	public boolean isLend() {
		return userId != null;
	}

	public class Media {

		public int returnValue;
		public String label;
		public int missingMediaPackageItems;

		public Media(int returnValue, String label) {
			this.returnValue = returnValue;
			this.label = label;
		}

	}

}

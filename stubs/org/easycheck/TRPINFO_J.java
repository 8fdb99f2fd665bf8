/*
 * Stand-in for the EasyCheck RFID reader's native Java binding (EasyCheckJ.dll), which no registry
 * serves: the data of one transponder, as EasyCheck.GetItemJ fills it.
 */
package org.easycheck;

public class TRPINFO_J {
	private int isUserCard;
	private int checkoutAllowed;
	private int mediaFormat;
	private int numberOfParts = 1;
	private String itemID = "";

	public int getIsUserCard() {
		return isUserCard;
	}

	public void setIsUserCard(int isUserCard) {
		this.isUserCard = isUserCard;
	}

	public int getCheckoutAllowed() {
		return checkoutAllowed;
	}

	public void setCheckoutAllowed(int checkoutAllowed) {
		this.checkoutAllowed = checkoutAllowed;
	}

	public int getMediaFormat() {
		return mediaFormat;
	}

	public void setMediaFormat(int mediaFormat) {
		this.mediaFormat = mediaFormat;
	}

	public int getNumberOfParts() {
		return numberOfParts;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	void copyTo(TRPINFO_J other) {
		other.isUserCard = isUserCard;
		other.checkoutAllowed = checkoutAllowed;
		other.mediaFormat = mediaFormat;
		other.numberOfParts = numberOfParts;
		other.itemID = itemID;
	}
}

/*
 * Stand-in for the Bibliotheca RFID reader's native Java wrapper (JalroFen_Wrapper.dll), which no
 * registry serves and which needs the device. It holds the transponders that lie on the antenna in
 * TAGS (a test puts them there) and answers the inventory, reads and label writes from them.
 */
package jalrofen;

import java.util.ArrayList;
import java.util.List;

public class JalroFen {

	/** One transponder on the antenna. */
	public static class Tag {
		public boolean userCard;
		public String id;
		public int partsInPackage = 1;
		public int partOfPackage = 1;

		public Tag(boolean userCard, String id) {
			this.userCard = userCard;
			this.id = id;
		}
	}

	/** The text a read returns. */
	public static class Result {
		private final String data;

		Result(String data) {
			this.data = data;
		}

		public String getResultData() {
			return data;
		}
	}

	/** The transponders lying on the antenna. */
	public static final List<Tag> TAGS = new ArrayList<Tag>();

	private String pendingItemId;

	public int bibOpenReader() {
		return 0;
	}

	public int bibCloseReader() {
		return 0;
	}

	public int bibInventory() {
		return TAGS.size();
	}

	public int bibGetIsUserCard(int index) {
		return TAGS.get(index).userCard ? 1 : 0;
	}

	public Result bibGetUserID(int index) {
		return new Result(TAGS.get(index).id);
	}

	public Result bibGetItemID(int index) {
		return new Result(TAGS.get(index).id);
	}

	public int bibGetItemPartsInPackage(int index) {
		return TAGS.get(index).partsInPackage;
	}

	public int bibGetItemPartOfPackage(int index) {
		return TAGS.get(index).partOfPackage;
	}

	public int bibInitItemLabel(int index) {
		pendingItemId = null;
		return 0;
	}

	public int bibSetItemID(int index, String itemId) {
		pendingItemId = itemId;
		return 0;
	}

	public int bibWriteChangedPages(int index) {
		Tag tag = TAGS.get(index);
		tag.userCard = false;
		tag.id = pendingItemId;
		return 0;
	}
}

/*
 * Stand-in for the EasyCheck RFID reader's native Java binding (EasyCheckJ.dll), which no registry
 * serves and which needs the device. It holds the transponders that lie on the reader in TAGS (a
 * test puts them there) and answers the reads, writes, check-ins and check-outs from them. The
 * security state of a tag is its checkoutAllowed flag: a check-out sets it, a check-in clears it.
 */
package org.easycheck;

import java.util.ArrayList;
import java.util.List;

public class EasyCheck {
	public static final int NO_SUCH_ITEM = -1005;
	public static final int NOT_ONE_TRANSPONDER = -1010;

	/** The transponders lying on the reader. */
	public static final List<TRPINFO_J> TAGS = new ArrayList<TRPINFO_J>();

	private static boolean open;

	public static synchronized int OpenReaderJ() {
		open = true;
		return 0;
	}

	public static synchronized int CloseReaderJ() {
		open = false;
		return 0;
	}

	public static synchronized int GetNumberOfItemsJ() {
		return open ? TAGS.size() : -1001;
	}

	public static synchronized int GetItemJ(int index, TRPINFO_J info) {
		if (index < 0 || index >= TAGS.size()) {
			return NO_SUCH_ITEM;
		}
		TAGS.get(index).copyTo(info);
		return 0;
	}

	public static synchronized int WriteMediaPackageJ(TRPINFO_J info) {
		if (TAGS.size() != 1) {
			return NOT_ONE_TRANSPONDER;
		}
		info.copyTo(TAGS.get(0));
		return 0;
	}

	public static synchronized int CheckinItemJ(int index) {
		return setCheckoutAllowed(index, 0);
	}

	public static synchronized int CheckoutItemJ(int index) {
		return setCheckoutAllowed(index, 1);
	}

	private static int setCheckoutAllowed(int index, int value) {
		if (index < 0 || index >= TAGS.size()) {
			return NO_SUCH_ITEM;
		}
		TAGS.get(index).setCheckoutAllowed(value);
		return 0;
	}
}

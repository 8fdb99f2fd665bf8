package de.lorvatra.wuic;

import java.awt.Frame;

/**
 * Base of the modal dialogs that let the user pick a record from a list.
 */
public abstract class DataSelectDialog extends MustDialog {

	private static final long serialVersionUID = 1L;

	static int maxListEntries = 1000;

	public DataSelectDialog(Frame owner) {
		super(owner);
	}

	/** limits the rows listed by each select dialog */
	public static void setMaxListEntries(int maxListEntries) {
		DataSelectDialog.maxListEntries = maxListEntries;
	}
}

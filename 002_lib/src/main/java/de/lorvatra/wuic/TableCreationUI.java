package de.lorvatra.wuic;

import de.lorvatra.dataobj.TableCreatorStd;

import java.awt.Cursor;
import java.awt.Frame;

/**
 * Asks the user before the tables of an empty database are created (todo 0) or an existing
 * database is extended (any other todo level), and lets the TableCreatorStd do it.
 */
public class TableCreationUI {

	/** result of perform: done */
	public static final int DONE = 0;
	/** result of perform: refused by the user or failed, the database cannot be used */
	public static final int NOT_USABLE = 9;

	private final Frame owner;
	private final TableCreatorStd tableCreator;
	private boolean userVeto;

	public TableCreationUI(Frame owner, TableCreatorStd tableCreator) {
		this.owner = owner;
		this.tableCreator = tableCreator;
	}

	/**
	 * @param todo 0 to create all tables, else the level to update the database from
	 * @return DONE or NOT_USABLE
	 */
	public int perform(int todo) {
		boolean confirmed;
		if (todo == 0) {
			confirmed = StandardDialog.generalConfirme(owner, FormSupport.getTranslation("TEXT_TABLE_CREATION_CONFIRMATION"),
					new String[] {FormSupport.getTranslation("TEXT_THE_CHOOSEN_DATABASE_DOESNT_CONTAIN") + " "
							+ tableCreator.getDatabaseName() + FormSupport.getTranslation("TEXT_-TABLES") + ".",
							"", FormSupport.getTranslation("TEXT_CREATE_TABLES_NOW")});
		} else {
			confirmed = StandardDialog.generalConfirme(owner, FormSupport.getTranslation("TEXT_CONFIRM_TABLE_UPDATE"),
					new String[] {FormSupport.getTranslation("TEXT_DATABASE_HAS_TO_BE_EXTENDED"),
							FormSupport.getTranslation("TEXT_PERMISSION_TABLE_CREATION_REQUIRED"),
							FormSupport.getTranslation("TEXT_PREVIOUS_BACKAUP_IS_STRONGLY_RECOMMENDED"), "",
							FormSupport.getTranslation("TEXT_PROCESS_EXTENSION_NOW")});
		}
		if (!confirmed) {
			userVeto = true;
			return NOT_USABLE;
		}
		if (owner != null) {
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			if (todo == 0) {
				tableCreator.createAll();
			} else {
				tableCreator.update(todo);
			}
			return DONE;
		} catch (RuntimeException e) {
			de.lorvatra.io.Logger.getInstance().error(getClass(), e);
			StandardDialog.presentText(owner, new String[] {FormSupport.getTranslation("TEXT_ACTION_FAILED"),
					e.toString()});
			return NOT_USABLE;
		} finally {
			if (owner != null) {
				owner.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/** true if the user refused the creation or extension */
	public boolean isUserVeto() {
		return userVeto;
	}
}

package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.TableCreatorStd;
import de.lorvatra.io.BackupDBStd;
import de.lorvatra.middle.SessionResources;

import java.awt.Frame;
import java.io.File;

/**
 * Extends the database structure in the background: backup of all tables first, then
 * beforeModifyingDB, the update by the table creator from the level given, afterModifyingDB.
 * A failed or cancelled backup stops it before the structure is touched.
 */
public abstract class DbModificationStd {

	protected SessionResources sessionResources;
	protected Frame ownerFrame;
	private GenericInterruptibleThread thread;

	public DbModificationStd(SessionResources sessionResources, Frame ownerFrame) {
		this.sessionResources = sessionResources;
		this.ownerFrame = ownerFrame;
	}

	protected abstract TableCreatorStd getTableCreator();

	/** the tables to save in the backup */
	protected abstract DataObject[] getAllDataObjects();

	protected abstract BackupDBStd getBackupDBStd();

	/** the backup was written to saveFile */
	protected abstract void afterBackup(File saveFile);

	/** e.g. closes what uses the connections before the structure changes */
	protected abstract void beforeModifyingDB();

	/** e.g. reopens the connections after the change */
	protected abstract void afterModifyingDB();

	/** starts the backup into backupFile and the update from level */
	public void execute(final File backupFile, final int level) {
		thread = new GenericInterruptibleThread(sessionResources, FormSupport.getTranslation("TEXT_DATABASE_EXTENSION"));
		thread.start(() -> {
			BackupDBStd backup = getBackupDBStd();
			backup.setAliveConfirmer(thread);
			backup.setStatusInfoPresenter(thread);
			thread.setStatusInformation(FormSupport.getTranslation("TEXT_DB_BACKUP") + " ...");
			backup.backup(getAllDataObjects(), backupFile.getPath());
			if (backup.hasConflict() || !thread.isToRun()) {
				thread.setEventErrorMessage(FormSupport.getTranslation("TEXT_DB_BACKUP") + ": "
						+ FormSupport.getTranslation("TEXT_FAILURE"));
				StandardDialog.presentText(ownerFrame, new String[] {FormSupport.getTranslation("TEXT_DB_BACKUP") + ": "
						+ FormSupport.getTranslation("TEXT_FAILURE"), FormSupport.getTranslation("TEXT_NOT_COMPLETED")});
				return;
			}
			afterBackup(backupFile);
			thread.setStatusInformation(FormSupport.getTranslation("TEXT_DATABASE_EXTENSION") + " "
					+ FormSupport.getTranslation("TEXT_RUNNING"));
			beforeModifyingDB();
			getTableCreator().update(level);
			afterModifyingDB();
			thread.setStatusInformation(FormSupport.getTranslation("TEXT_DATABASE_EXTENSION") + " "
					+ FormSupport.getTranslation("TEXT_ENDED"));
		});
	}

	/** the thread started by execute */
	public Thread getThread() {
		return thread;
	}
}

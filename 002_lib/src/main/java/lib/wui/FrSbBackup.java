/*
 * Configures the standard backup dialog with a default folder and a timestamped file name. It
 * supplies the info lines and every table's data objects from TableCreator. The folder comes from
 * the BACKUP_DIRECTORY parameter and falls back to Global.getEigeneDateien() when that parameter
 * is empty. Once the backup thread finishes, a completed, conflict-free run saves the folder, file
 * name and time as parameters before the base class finishes up.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.util.Callback;
import de.lorvatra.wuic.BackupOnlyDialog;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.TableCreator;

public final class FrSbBackup extends BackupOnlyDialog {
	public FrSbBackup(Frame ownerFrame) {
		this(ownerFrame, null);
	}

	public FrSbBackup(Frame ownerFrame, Callback callbackWhenDone) {
		super(ownerFrame, callbackWhenDone);
		String dir = Parameter.getInstance().getValue(Parameter.BACKUP_DIRECTORY);
		// An empty stored directory means none has been saved yet, so the user's default documents
		// folder is used instead.
		if (dir.length() == 0) {
			dir = Global.getEigeneDateien();
		}
		dirSpec.setFilePaths(dir);
		// Date, underscore, then HHmmss, so names sort chronologically and differ for backups
		// taken in different seconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		fileSpec.setText(new StringBuilder().append("perpustakaan_backup_")
				.append(dateFormat.format(new Date())).toString());
		creationEnding();
	}

	protected String[] getInfoWhatsGoingToHappen() {
		return new String[] {
				getAppResStr("BackupInf1"),
				getAppResStr("BackupInf2"),
				getAppResStr("BackupInf3") };
	}

	protected DataObject[] getAllDataObjects(DataObjectConstructionDetails docd) {
		return TableCreator.getAllDataObjects(docd);
	}

	protected void threadCompleted() {
		// The parameters are updated only when the thread was not stopped and the backup reported
		// no conflict. A failed or cancelled run leaves the last successful backup's values in
		// place.
		if (thread.isToRun()) {
			if (backupDB.hasConflict() == false) {
				Parameter.getInstance().set(Parameter.BACKUP_DIRECTORY, dirSpec.getEndValues());
				// The stored name adds ".zip" to the text typed in the field.
				Parameter.getInstance().set(Parameter.BACKUP_FILE, 
						new StringBuilder().append(fileSpec.getText()).append(".zip").toString());
				// Stored as epoch milliseconds at the moment the run completes.
				Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis());
			}
		}
		super.threadCompleted();
	}

}

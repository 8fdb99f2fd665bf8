/*
 * Fills in the application-specific hooks of the standard database modification: which table
 * creator, data object list and backup implementation to use, and what to do around a backup and
 * around a change to the database. Before a change, the global data objects and connections are
 * dropped. Afterwards, connections are rebuilt from the locally stored specification, and the
 * global data objects and term swapping are recreated.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.TableCreatorStd;
import de.lorvatra.dataobj.TermSwapperViaDB;
import de.lorvatra.io.BackupDBStd;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.wuic.DbModificationStd;

import java.awt.Frame;
import java.io.File;

import lib.common.BackupDB;
import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.TableCreator;
import lib.data.DoTermReplaCached;

public class DbModification extends DbModificationStd {
	
	public DbModification(SessionResources sessionResources, Frame ownerFrame) {
		super(sessionResources, ownerFrame);
	}

	protected TableCreatorStd getTableCreator() {
		return new TableCreator();
	}
	
	protected DataObject[] getAllDataObjects() {
		return TableCreator.getAllDataObjects(sessionResources);
	}
	
	protected BackupDBStd getBackupDBStd() {
		return new BackupDB(sessionResources);
	}
	
	protected void afterBackup(File saveFile) {
        // Stores the backup's folder, file name and time in milliseconds as parameters.
        Parameter.getInstance().setLastBackupDirectory(saveFile.getParent());
		Parameter.getInstance().set(Parameter.BACKUP_FILE, saveFile.getName());
		Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis());
	}

	protected void beforeModifyingDB() {
        Global.getInstance().destroyGlobalDataObjects();
		GlobalInWui.getInstance().destroyGlobalDataObjects();
		// Term swapping is switched off while the database is changed and only reinstalled in
		// afterModifyingDB, once the global data objects exist again.
		Miscellaneous.setTermSwapping(null);
        Global.getInstance().closeMainConnection();
        Global.getInstance().connectionPool.closeAllConnections();
        // Reloads the connection specification before reconnecting, so the pool opens connections
        // with the current settings.
        Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
        Global.getInstance().createOrCheckConnections();
	}
	
	protected void afterModifyingDB() {
        Global.getInstance().destroyGlobalDataObjects();
		GlobalInWui.getInstance().destroyGlobalDataObjects();
        Global.getInstance().closeMainConnection();
        Global.getInstance().connectionPool.closeAllConnections();
        Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
        Global.getInstance().createOrCheckConnections();
        Global.getInstance().createGlobalDataObjects();
		GlobalInWui.getInstance().createGlobalDataObjects();
		Miscellaneous.setTermSwapping(new TermSwapperViaDB(new DoTermReplaCached()));
	}
}

/*
 * Supplies the backup folder and file name for the standard dialog that extends the database after
 * a backup.
 */
package lib.wui;

import de.lorvatra.middle.SessionResources;
import de.lorvatra.wuic.DlDbExtensionAfterBackupStd;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.common.Global;
import lib.common.Parameter;

public final class DlDbExtensionAfterBackup extends DlDbExtensionAfterBackupStd{
	
	public DlDbExtensionAfterBackup(SessionResources sessionResources, Frame ownerFrame) {
		super(sessionResources, ownerFrame);
		creationEnding();
	}

	protected String getBackupDir(){
		String dir = Parameter.getInstance().getValue(Parameter.BACKUP_DIRECTORY);
		// An empty BACKUP_DIRECTORY parameter falls back to Global.getEigeneDateien().
		if (dir.length() == 0) dir = Global.getEigeneDateien();
		return dir;
	}
	
	protected String getBackupFileName(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
 		// The name carries the current local time as year-month-day, an underscore, then hour,
 		// minute and second.
 		return "perpustakaan_backup_" + dateFormat.format(new Date());
	}
	
}

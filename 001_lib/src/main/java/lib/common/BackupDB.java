/*
 * Backs up every table from TableCreator.getAllDataObjects into one zip file from the command
 * line, then records the directory, file name and time of that backup as parameters. Properties
 * are loaded first, then logging and the database connections are set up, and only then are the
 * stored parameters read or written.
 */
package lib.common;

import de.lorvatra.io.BackupDBStd;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.util.MainUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.wui.GlobalInWui;

public class BackupDB extends BackupDBStd {

	public BackupDB(SessionResources session) {
		super(session);
	}

	/**
	 * Arguments are positional: index 0 is the target directory, 1 the file name and 2 the
	 * properties path; a null directory or file name falls back to a stored value or a generated
	 * name.
	 */
	public static void main(String[] commandArgs) {
		String internalPropertiesPathName = MainUtil.getArg(commandArgs, 2);
		String dir = MainUtil.getArg(commandArgs, 0);
		String file = MainUtil.getArg(commandArgs, 1);
		// ParamLoc must be created before its connection specification is read a few lines below.
		ParamLoc.create(internalPropertiesPathName);
		Logger.setDebugFilePath("debug.txt");
		Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + "/backup.log", false, 
				"Backup with Version 6.2.042 with Java " + System.getProperty("java.version"));

		Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
		Global.getInstance().createOrCheckConnections();

		// Reading the stored backup directory needs the connections opened above.
		if (dir == null) {
			dir = Parameter.getInstance().getValue(Parameter.BACKUP_DIRECTORY);
		}
		if (file == null) {
			// The pattern gives year-month-day, an underscore, then hour, minute and second, so
			// the generated names sort by time and differ for backups made a second apart.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			file = "perpustakaan_backup_" + sdf.format(new Date()) + ".zip";
		}

		BackupDB backup = new BackupDB(GlobalInWui.getInstance());
		backup.backup(TableCreator.getAllDataObjects(), dir + File.separatorChar + file);
		Parameter.getInstance().setLastBackupDirectory(dir);
		Parameter.getInstance().set(Parameter.BACKUP_FILE, file);
		Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis());
		
		Global.getInstance().closeMainConnection();
		System.exit(0);
	}
}

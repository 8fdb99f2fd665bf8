package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.io.File;

/**
 * Imports the catalogue data files (MAB2, MARC XML) that land in the MAB import folder
 * (Global.getMabImportFolder()), once a minute. Titles are found again by ISBN or catalogue id
 * and then overwritten. Each imported file is moved to the subfolder "importiert", so it is
 * imported once.
 */
public class MabWatcher extends InterruptibleBatchThread {

	/** a file changed more recently may still be being written */
	private static final long QUIET_MILLIS = 10000;

	public MabWatcher(DesktopExtendedSessionResources sessionResources) {
		super(sessionResources);
		setName("MAB Watcher");
	}

	public void runCore(DataObjectConstructionDetails details) {
		setPriority(Thread.MIN_PRIORITY);
		File folder = new File(Global.getInstance().getMabImportFolder());
		while (isToRun()) {
			importFiles(folder);
			idle(60000);
		}
	}

	void importFiles(File folder) {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			return;
		}
		File doneFolder = new File(folder, "importiert");
		for (File file : files) {
			if (!isToRun()) {
				return;
			}
			if (file.lastModified() > System.currentTimeMillis() - QUIET_MILLIS) {
				continue;
			}
			try {
				CatalogDataImport catalogDataImport = new CatalogDataImport(this);
				catalogDataImport.setMode(CatalogDataImport.MODE_OVERRIDE_EXISTENT, true, true);
				catalogDataImport.importData(new MustFile(file));
				Logger.getInstance().info(getClass(), file.getName() + ": " + catalogDataImport.getImportAmount() + " titles imported");
			} catch (Exception e) {
				Logger.getInstance().error(getClass(), e);
			}
			if (!isToRun()) {
				// stopped within the file: it is imported again at the next start
				return;
			}
			doneFolder.mkdirs();
			if (!file.renameTo(new File(doneFolder, System.currentTimeMillis() + "_" + file.getName()))) {
				Logger.getInstance().warn(getClass(), "could not move " + file);
			}
		}
	}
}

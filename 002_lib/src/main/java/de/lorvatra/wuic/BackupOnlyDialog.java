package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.BackupDBStd;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.util.Callback;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Backs up the database into a zip file: directory (with the recently used ones) and file name
 * (".zip" is appended) are asked; the backup runs in thread, threadCompleted() follows.
 */
public abstract class BackupOnlyDialog extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	protected DirectorySpecification2 dirSpec;
	protected FileSpecification fileSpec;
	protected GenericInterruptibleThread thread;
	protected BackupDBStd backupDB;
	private final Callback callbackWhenDone;
	private BackupDBStd.Manipulator manipulator;
	private String zipPath;

	public BackupOnlyDialog(Frame ownerFrame, Callback callbackWhenDone) {
		super(ownerFrame);
		this.callbackWhenDone = callbackWhenDone;
		setTitle(getTranslation("TEXT_DB_BACKUP"));
		newPanel();
		for (String line : getInfoWhatsGoingToHappen()) {
			currentAttributeList.appendInfoLine(line);
		}
		dirSpec = addSpecification(getTranslation("TEXT_OUTDIR"), new DirectorySpecification2(ownerFrame, ""));
		fileSpec = addSpecification(getTranslation("TEXT_OUTFILE"), new FileSpecification(ownerFrame));
		currentAttributeList.append(".zip");
	}

	protected abstract String[] getInfoWhatsGoingToHappen();

	protected abstract DataObject[] getAllDataObjects(DataObjectConstructionDetails docd);

	/** changes the values on their way into the backup (e.g. to make it anonymous) */
	public void setManipulator(BackupDBStd.Manipulator manipulator) {
		this.manipulator = manipulator;
	}

	/** the zip file in the directory, or null (with a message) if it cannot be written */
	static File getTargetFile(ParameterDialog dialog, FileSpecification dirSpec, FileSpecification fileSpec) {
		File dir = new File(dirSpec.getFileName().trim());
		String name = fileSpec.getFileName().trim();
		if (!dir.isDirectory()) {
			dialog.setMessageToKeep(dialog.getTranslation("TEXT_NOT_EXISTEND") + ": " + dir.getPath(), dirSpec);
			return null;
		}
		if (!dir.canWrite()) {
			dialog.setMessageToKeep(dialog.getTranslation("TEXT_NO_WRITE_PERMISSION") + ": " + dir.getPath(), dirSpec);
			return null;
		}
		if (name.length() == 0) {
			dialog.setMessageToKeep(dialog.getTranslation("TEXT_IS_REQUIRED"), fileSpec);
			return null;
		}
		return new File(dir, name.toLowerCase().endsWith(".zip") ? name : name + ".zip");
	}

	@Override
	protected boolean isInputAccepted() {
		File file = getTargetFile(this, dirSpec, fileSpec);
		if (file == null) {
			return false;
		}
		zipPath = file.getPath();
		return !file.exists()
				|| StandardDialog.generalConfirme(this, new String[] { zipPath, getTranslation("TEXT_OVERRIDE_EXISTING_FILE") });
	}

	protected void act() {
		backupDB = new BackupDBStd(GlobalInWuicStd.getInstanceStd());
		backupDB.setManipulator(manipulator);
		thread = new GenericInterruptibleThread(GlobalInWuicStd.getInstanceStd(), getTitle());
		backupDB.setAliveConfirmer(thread);
		backupDB.setStatusInfoPresenter(thread.getThreadControllerFrame());
		thread.addThreadDoneListener(e -> SwingUtilities.invokeLater(this::threadCompleted));
		thread.start((CoreRunnable) docd -> backupDB.backup(getAllDataObjects(docd), zipPath));
	}

	/** tells how the backup ended, then calls the callback; runs on the event thread */
	protected void threadCompleted() {
		String result = !thread.isToRun() ? getTranslation("TEXT_CANCELED")
				: backupDB.hasConflict() ? getTranslation("TEXT_FAILURE") : getTranslation("TEXT_SUCCESSFUL");
		StandardDialog.presentText(ownerFrame, new String[] { getTitle() + ": " + result, zipPath });
		if (callbackWhenDone != null) {
			callbackWhenDone.callback();
		}
	}
}

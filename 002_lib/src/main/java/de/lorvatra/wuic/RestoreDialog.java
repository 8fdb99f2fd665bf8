package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.RestoreDBStd;
import de.lorvatra.util.GenericFileFilter;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Restores the database from a backup zip file; the restore runs in a thread,
 * afterThreadCompletedSuccessfully() follows a successful one.
 */
public abstract class RestoreDialog extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	protected FileSpecification fileSpec;
	private GenericInterruptibleThread thread;
	private RestoreDBStd restoreDB;

	/**
	 * @param backupDir the last backup directory (of a list of recent ones the first)
	 */
	public RestoreDialog(Frame ownerFrame, String backupDir, String backupFileName) {
		super(ownerFrame);
		setTitle(getTranslation("TEXT_RESTORE_DB"));
		newPanel();
		for (String line : getInfoWhatsGoingToHappen()) {
			currentAttributeList.appendInfoLine(line);
		}
		String dir = backupDir.split(File.pathSeparator, -1)[0];
		String path = dir.length() == 0 ? backupFileName : new File(dir, backupFileName).getPath();
		fileSpec = addSpecification(getTranslation("TEXT_SAVE_FILE"), new FileSpecification(ownerFrame, path));
		fileSpec.setFilter(new GenericFileFilter(".zip"));
	}

	protected abstract String[] getInfoWhatsGoingToHappen();

	protected abstract DataObject[] getAllDataObjects();

	/** what the chosen file holds for the table; null if it is no backup or lacks the table */
	public RestoreDBStd.EntryInformation getEntryInformation(String tableName) {
		return new RestoreDBStd(GlobalInWuicStd.getInstanceStd(), fileSpec.getFileName().trim()).getEntryInformation(tableName);
	}

	@Override
	protected boolean isInputAccepted() {
		if (!fileSpec.isExisting()) {
			setMessageToKeep(getTranslation("TEXT_FILE_NOT_FOUND") + ": " + fileSpec.getFileName(), fileSpec);
			return false;
		}
		return true;
	}

	protected void act() {
		restoreDB = new RestoreDBStd(GlobalInWuicStd.getInstanceStd(), fileSpec.getFileName().trim());
		thread = new GenericInterruptibleThread(GlobalInWuicStd.getInstanceStd(), getTitle());
		restoreDB.setAliveConfirmer(thread);
		restoreDB.setStatusInfoPresenter(thread.getThreadControllerFrame());
		thread.addThreadDoneListener(e -> SwingUtilities.invokeLater(() -> {
			if (e.wasSuccessful() && thread.isToRun() && !restoreDB.hasConflict()) {
				afterThreadCompletedSuccessfully();
			} else {
				StandardDialog.presentText(ownerFrame, new String[] { getTitle() + ": "
						+ getTranslation(thread.isToRun() ? "TEXT_FAILURE" : "TEXT_CANCELED") });
			}
		}));
		thread.start(() -> restoreDB.restore(getAllDataObjects()));
	}

	/** runs on the event thread; subclasses call it first */
	protected void afterThreadCompletedSuccessfully() {
		StandardDialog.presentText(ownerFrame, new String[] { getTitle() + ": " + getTranslation("TEXT_SUCCESSFUL") });
	}
}

/*
 * Dialog that asks where to back up the database before its structure is extended. Subclasses
 * supply the default directory and file name. On confirmation, isInputAccepted resolves the target
 * through BackupOnlyDialog.getTargetFile and keeps it for getBackupFile. act does nothing, since
 * the backup itself is made later by the extension.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.SessionResources;

import java.awt.Frame;
import java.io.File;

/**
 * Asks where to back up the database before its structure is extended; the caller runs the
 * extension with getBackupFile() unless isCanceled().
 */
public abstract class DlDbExtensionAfterBackupStd extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	private final DirectorySpecification2 dirSpec;
	private final FileSpecification fileSpec;
	private File backupFile;

	public DlDbExtensionAfterBackupStd(SessionResources sessionResources, Frame ownerFrame) {
		super(ownerFrame);
		setTitle(sessionResources.getFrameworkResourceString("TEXT_DATABASE_EXTENSION"));
		newPanel();
		currentAttributeList.appendInfoLine(getTranslation("TEXT_DATABASE_HAS_TO_BE_EXTENDED"));
		currentAttributeList.appendInfoLine(getTranslation("TEXT_PREVIOUS_BACKAUP_IS_STRONGLY_RECOMMENDED"));
		// The recent-directories variant splits getBackupDir on File.pathSeparator, so the value
		// may list several directories and the first is shown.
		dirSpec = addSpecification(getTranslation("TEXT_OUTDIR"), new DirectorySpecification2(ownerFrame, getBackupDir()));
		fileSpec = addSpecification(getTranslation("TEXT_OUTFILE"), new FileSpecification(ownerFrame, getBackupFileName()));
		// Adds ".zip" to the form directly after the file name field.
		currentAttributeList.append(".zip");
		currentAttributeList.appendInfoLine(getTranslation("TEXT_PROCESS_EXTENSION_NOW"));
	}

	protected abstract String getBackupDir();

	protected abstract String getBackupFileName();

	@Override
	protected boolean isInputAccepted() {
		// A null target rejects the input; getBackupFile stays null until the input is accepted.
		backupFile = BackupOnlyDialog.getTargetFile(this, dirSpec, fileSpec);
		return backupFile != null;
	}

	/** the backup is made by the extension itself (DbModificationStd.execute) */
	protected void act() {
	}

	public File getBackupFile() {
		return backupFile;
	}
}

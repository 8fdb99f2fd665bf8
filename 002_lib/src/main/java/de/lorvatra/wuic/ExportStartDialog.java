package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;
import java.io.File;

/**
 * Asks for the file to export to (kept in fileEntry); the caller runs the export unless
 * isCanceled().
 */
public class ExportStartDialog extends ParameterDialogWithStorage {

	private static final long serialVersionUID = 1L;

	private final ParamFileSpecification fileSpec;

	public ExportStartDialog(Frame ownerFrame, String title, ParameterStore parameterStore, ParameterStore.Entry fileEntry) {
		this(ownerFrame, title, parameterStore, fileEntry, true);
	}

	/** @param complete false if the subclass adds fields and calls creationEnding() */
	protected ExportStartDialog(Frame ownerFrame, String title, ParameterStore parameterStore,
			ParameterStore.Entry fileEntry, boolean complete) {
		super(ownerFrame, parameterStore);
		setTitle(title);
		newPanel();
		fileSpec = createFileSpecification(getTranslation("TEXT_EXPORT_FILE_NAME"), fileEntry);
		if (complete) {
			creationEnding();
		}
	}

	public String getFileSpec() {
		return fileSpec.getFileName().trim();
	}

	/** the file must be writable; an existing one is replaced only when confirmed */
	@Override
	protected boolean isInputAccepted() {
		File file = new File(getFileSpec()).getAbsoluteFile();
		if (getFileSpec().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), fileSpec);
			return false;
		}
		if (!file.getParentFile().isDirectory()) {
			setMessageToKeep(getTranslation("TEXT_NOT_EXISTEND") + ": " + file.getParent(), fileSpec);
			return false;
		}
		if (file.exists() ? !file.canWrite() : !file.getParentFile().canWrite()) {
			setMessageToKeep(getTranslation("TEXT_NO_WRITE_PERMISSION") + ": " + file.getPath(), fileSpec);
			return false;
		}
		return !file.exists() || StandardDialog.generalConfirme(this, new String[] { file.getPath(),
				getTranslation("TEXT_OVERRIDE_EXISTING_FILE") });
	}
}

package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;
import java.io.File;

/**
 * Start dialog of an import: the subclass checks fileSpec in isInputAccepted() (setting
 * importFile) and runs the import in thread from act().
 */
public abstract class ImportStartDialog extends ParameterDialogWithStorage {

	private static final long serialVersionUID = 1L;

	protected FileSpecification fileSpec;
	protected File importFile;
	protected GenericInterruptibleThread thread;

	public ImportStartDialog(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame, parameterStore);
	}
}

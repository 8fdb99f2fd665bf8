/*
 * Asks for an import directory, checks that it exists, then runs ImportSpecialCusanus on it in a
 * background interruptible thread. The entered values are saved before the thread starts. When the
 * import ends, the imported count is sent to the owner frame as a text message.
 */
package lib.wui;

import de.lorvatra.wuic.DirectorySpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;

import lib.common.ImportSpecialCusanus;
import lib.common.Parameter;

public final class FrSbImportSpecialCusanus extends ParameterDialogWithStorage {

	private DirectorySpecification dirSpec;
	private ImportSpecialCusanus importSpecialCusanus;

	public FrSbImportSpecialCusanus(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle("SEPA-Import");
		newPanel();
		currentAttributeList.appendTopic("Import Kotodaten u.a.");
		currentAttributeList.appendInfoLine(" ");
		// Preset directory shown until the user picks another.
		dirSpec = new DirectorySpecification(ownerFrame, "C:\\temp");
		dirSpec.addTo(currentAttributeList, "Import-Ordner");
		importSpecialCusanus = new ImportSpecialCusanus(GlobalInWui.getInstance());
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		java.io.File importDir = new java.io.File(dirSpec.getFileName());
		if (!importDir.exists()) {
			setMessageToKeep("Ordner nicht zug\u00e4nglich");
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		saveValues();
		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Import"));
		importSpecialCusanus.setAliveConfirmer(thread);
		importSpecialCusanus.setStatusInfoPresenter(thread.getThreadControllerFrame());

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The directory path is passed as the import source.
				importSpecialCusanus.importFromTextFile(dirSpec.getFileName());
				// Produces, for example, "42 Elemente importiert" once the import returns.
				informAboutResult(importSpecialCusanus.getImportAmount() + " Elemente importiert");
			}
		};
		thread.start(runnable);
		super.act();
	}

	/**
	 * The message reaches the owner only if it is a MessageReceiver; otherwise it is dropped
	 * without notice.
	 */
	protected void informAboutResult(String message) {
		if (ownerFrame instanceof de.lorvatra.middle.MessageReceiver) {
			((de.lorvatra.middle.MessageReceiver) ownerFrame).receive(message);
		}
	}
}

/*
 * Shows a dialog where the user picks an EasyLib database folder, checks that the path is filled
 * in and exists, and then imports from it on a GenericInterruptibleThread. The checked File is
 * kept in importDir by isInputAccepted and read later by the worker code built in act, so
 * validation must come first. The result count or the message of a caught error goes to the owner
 * frame only when that frame implements MessageReceiver.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.DirectorySpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;

import lib.common.ImportFromEasyLib;
import lib.common.Parameter;

public final class FrSbImportFromEasyLib extends ParameterDialogWithStorage {

	/**
	 * Folder chooser with no file filter, prefilled with a fixed default folder.
	 */
	private DirectorySpecification dirSpec;
	/**
	 * Set only when isInputAccepted returns true; until then it is null.
	 */
	private File importDir;
	
	public FrSbImportFromEasyLib(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle(getAppResStr("EasyLib-Import"));
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_EasyLib"));
		currentAttributeList.appendInfoLine(" ");
		dirSpec = new DirectorySpecification(ownerFrame, "C:\\Programme\\EasyLIB DBFs");
		dirSpec.addTo(currentAttributeList, getAppResStr("EasyLib-Datenbank-Ordner"));
		creationEnding();
	}

	protected boolean isInputAccepted() {
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		
		importDir = new File(dirSpec.getFileName());
		// Only existence is tested here, so an existing plain file is accepted just like a folder.
		if (!importDir.exists()) {
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
	
	protected void act() {
		saveValues();

		// The thread is named with the same localized key that is used for the dialog title.
		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("EasyLib-Import"));
		
		final ImportFromEasyLib easyLibImport = 
			new ImportFromEasyLib(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				// ClassNotFoundException and SQLException are logged and their message shown;
				// other exceptions propagate out of runCore.
				try {
					easyLibImport.importData(importDir);
					informAboutResult(easyLibImport.getImportAmount() 
							+ " " + getAppResStr("Titel_importiert."));
				} catch (ClassNotFoundException e) {
					Logger.getInstance().error(getClass(), e);
					informAboutResult(e.getMessage());
				} catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
					informAboutResult(e.getMessage());
				}
			}
		};
		thread.start(runnable);

		// The base class handling runs straight after the task is started; this method never reads
		// the import result itself.
		super.act();
	}

	protected void informAboutResult(String message) {
		// Without a MessageReceiver owner, the message has nowhere to go and is discarded.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}

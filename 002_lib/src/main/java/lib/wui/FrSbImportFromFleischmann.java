/*
 * Shows a dialog for a folder that holds Fleischmann DBF files, checks the path, and runs
 * ImportFromDantek on it in a GenericInterruptibleThread. The folder chosen in isInputAccepted is
 * stored in importDir, and the task created by act uses it, so a successful check must come before
 * act. After the import, informAboutResult sends either the number of imported titles or the text
 * of a caught ClassNotFoundException or SQLException to the owner frame when that frame is a
 * MessageReceiver.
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

import lib.common.ImportFromDantek;
import lib.common.Parameter;

public final class FrSbImportFromFleischmann extends ParameterDialogWithStorage {

	/**
	 * Folder chooser prefilled with a fixed default directory.
	 */
	private DirectorySpecification dirSpec;
	private File importDir;
	
	public FrSbImportFromFleischmann(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle(getAppResStr("Fleischmann-Import"));
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_Fleischmann"));
		// These info lines are fixed text, not resource lookups, so they are not translated with
		// the rest of the dialog.
		currentAttributeList.appendInfoLine("Getestet mit Version 7.29");
		currentAttributeList.appendInfoLine("Bitte kontaktieren Sie uns, falls der Import mit Ihrer Version nicht funktioniert, damit wir den Import anpassen können.");
		currentAttributeList.appendInfoLine(" ");
		dirSpec = new DirectorySpecification(ownerFrame, "C:\\Programme\\library\\library");
		dirSpec.addTo(currentAttributeList, getAppResStr("Library-Datenbank-Ordner"));
		// This hint is added after the chooser, so it appears below the folder field and names
		// sample DBF files expected in the folder.
		currentAttributeList.appendInfoLine("(Der Ordner, der die DBF-Dateien enthält, z.B. DAMED.DBF und DAKND.DBF)");
		creationEnding();
	}

	protected boolean isInputAccepted() {
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		
		// Only existence is tested; the code does not check whether the folder holds the DBF files
		// named in the hint.
		importDir = new File(dirSpec.getFileName());
		if (!importDir.exists()) {
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
	
	protected void act() {
		saveValues();

		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Fleischmann-Import"));
		
		// The Fleischmann dialog uses ImportFromDantek for the actual reading and writing, built
		// with the thread's controller frame.
		final ImportFromDantek importFromDantek = 
			new ImportFromDantek(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				// Any exception other than the two caught below propagates out of runCore
				// unreported by this dialog.
				try {
					importFromDantek.importData(importDir);
					informAboutResult(importFromDantek.getImportAmount() 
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

		// The base act runs right after the task is handed to the thread.
		super.act();
	}

	protected void informAboutResult(String message) {
		// Messages reach the user only through an owner that is a MessageReceiver.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}

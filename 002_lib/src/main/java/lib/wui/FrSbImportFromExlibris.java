/*
 * Shows a dialog where the user picks an Exlibris .mdb database file, checks that the path is
 * non-empty and exists, and hands it to ImportFromExlibris on a GenericInterruptibleThread.
 * isInputAccepted writes the checked File into importDir, and the anonymous CoreRunnable created
 * in act reads it, so the dialog must validate before it acts. The outcome, either the imported
 * title count or a caught exception message, is passed to the owner frame when that frame is a
 * MessageReceiver.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;

import lib.common.ImportFromExlibris;
import lib.common.Parameter;

public final class FrSbImportFromExlibris extends ParameterDialogWithStorage {

	/**
	 * File chooser prefilled with a fixed default database path.
	 */
	private FileSpecification dirSpec;
	private File importDir;
	
	public FrSbImportFromExlibris(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle(getAppResStr("Exlibris-Import"));
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_Exlibris"));
		currentAttributeList.appendInfoLine(" ");
		dirSpec = new FileSpecification(ownerFrame, "C:\\Programme\\Exlibris\\db1.mdb");
		dirSpec.addTo(currentAttributeList, getAppResStr("Exlibris-Datenbank-Datei"));
		// isInputAccepted never checks the extension, so any existing path typed into the field is
		// accepted, whatever this filter shows.
		dirSpec.setFilter(new GenericFileFilter("mdb"));
		creationEnding();
	}

	protected boolean isInputAccepted() {
		// An empty name keeps the required-text message on the dialog, and the dialog does not
		// proceed.
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		
		// The path is stored before the existence test, so importDir holds it even when the test
		// then fails.
		importDir = new File(dirSpec.getFileName());
		if (!importDir.exists()) {
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
	
	protected void act() {
		saveValues();

		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Exlibris-Import"));
		
		// Built with the interruptible thread's controller frame so the importer is tied to that
		// thread's frame.
		final ImportFromExlibris ExlibrisImport = 
			new ImportFromExlibris(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				// The count is read only after importData returns normally; a caught exception
				// reports the exception text instead.
				try {
					ExlibrisImport.importData(importDir);
					informAboutResult(ExlibrisImport.getImportAmount() 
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
		// The runnable captures this dialog and reads importDir when it runs, not when it is
		// created.
		thread.start(runnable);

		super.act();
	}

	protected void informAboutResult(String message) {
		// A non-MessageReceiver owner means the result is silently lost.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}

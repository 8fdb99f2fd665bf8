/*
 * Shows a dialog for importing from a PS-Biblio version 4 database folder: it asks for the folder,
 * checks that it exists, and runs ImportFromPsBiblio in a GenericInterruptibleThread. The File is
 * kept in importDir by isInputAccepted and used by the task built in act. Success reports the
 * imported title count and the two caught exception types report their message, both through
 * informAboutResult, which reaches only a MessageReceiver owner.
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

import lib.common.ImportFromPsBiblio;
import lib.common.Parameter;

public final class FrSbImportFromPsBiblio extends ParameterDialogWithStorage {

	/**
	 * Folder chooser prefilled with a fixed default database directory.
	 */
	private DirectorySpecification dirSpec;
	private File importDir;
	
	public FrSbImportFromPsBiblio(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		// The version suffix " 4" is added after the resource lookup, so it stays the same in
		// every language.
		setTitle(getAppResStr("PS-Biblio-Import") + " 4");
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_PS-Biblio.") + " 4");
		currentAttributeList.appendInfoLine(" ");
		dirSpec = new DirectorySpecification(ownerFrame, "C:\\Programme\\psbib40\\Datenbanken");
		dirSpec.addTo(currentAttributeList, getAppResStr("PS-Biblio-Datenbank-Ordner"));
		creationEnding();
	}

	protected boolean isInputAccepted() {
		// An empty path stops the dialog and keeps the required-text message visible.
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		
		// importDir is assigned before the existence test, so a failed check still leaves the
		// rejected path in it.
		importDir = new File(dirSpec.getFileName());
		if (!importDir.exists()) {
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
	
	protected void act() {
		saveValues();

		// The thread name uses the plain resource string, without the " 4" suffix shown in the
		// title.
		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("PS-Biblio-Import"));
		
		final ImportFromPsBiblio psBiblioImport = 
			new ImportFromPsBiblio(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				try {
					// The import count is read after importData returns; if importData throws a
					// caught exception, the count is not read.
					psBiblioImport.importData(importDir);
					informAboutResult(psBiblioImport.getImportAmount() 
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

		// The base class act follows straight after thread.start.
		super.act();
	}

	protected void informAboutResult(String message) {
		// Owners that are not a MessageReceiver get no result or error text.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}

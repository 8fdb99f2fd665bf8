/*
 * Shows a dialog where the user picks one XML file, checks the path, and runs ImportFromBondXML on
 * it inside a GenericInterruptibleThread. isInputAccepted is the only place that sets importDir,
 * and the task started in act reads that field, so act relies on an earlier accepted input. The
 * number of imported titles, or the text of a caught error, goes back to the owner frame through
 * informAboutResult, but only when that frame is a MessageReceiver.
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

import lib.common.ImportFromBondXML;
import lib.common.Parameter;

public final class FrSbImportFromBondXML extends ParameterDialogWithStorage {

	/**
	 * File chooser that starts with a fixed default path; an xml filter is attached after it is
	 * added to the attribute list.
	 */
	private FileSpecification dirSpec;
	/**
	 * Stays null until isInputAccepted succeeds; the import task in act passes it to importData.
	 */
	private File importDir;
	
	public FrSbImportFromBondXML(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle(getAppResStr("BondXML-Import"));
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_BondXML"));
		currentAttributeList.appendInfoLine(" ");
		dirSpec = new FileSpecification(ownerFrame, "C:\\Temp\\export_BONDXML_20180705142353.xml");
		dirSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));
		dirSpec.setFilter(new GenericFileFilter("xml"));
		creationEnding();
	}

	protected boolean isInputAccepted() {
		// Only an empty name is refused here; a name made of spaces still goes on to the existence
		// test below.
		if (dirSpec.getFileName().length() == 0) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		
		importDir = new File(dirSpec.getFileName());
		// File.exists is also true for a directory, so a folder path passes this check as well.
		if (!importDir.exists()) {
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
	
	protected void act() {
		saveValues();

		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "BondXML-Import");
		
		// The importer gets the thread's controller frame, not this dialog's owner frame.
		final ImportFromBondXML BondXMLImport = 
			new ImportFromBondXML(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				// Only ClassNotFoundException and SQLException are logged and reported here; any
				// other exception leaves runCore, which is declared to throw Exception.
				try {
					BondXMLImport.importData(importDir);
					informAboutResult(BondXMLImport.getImportAmount() 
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

		super.act();
	}

	protected void informAboutResult(String message) {
		// If the owner frame is not a MessageReceiver, both the success count and error texts are
		// dropped without any notice.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}

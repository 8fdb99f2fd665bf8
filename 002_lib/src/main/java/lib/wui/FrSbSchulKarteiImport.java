/*
 * Imports student data from a single Schulkartei file and matches existing records by their id.
 * The dialog can also copy each student id into the ID card number. isInputAccepted checks the
 * file in the same three stages as the other import dialogs. act runs the import on a
 * GenericInterruptibleThread, and after a run that is not interrupted it hands the import summary
 * to the owner frame on the event dispatch thread, but only if that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.Parameter;
import lib.common.SchulKarteiImport;

public final class FrSbSchulKarteiImport extends LeserImportDialog {

	/**
	 * Assigned anew in each act call, and read inside runCore to check whether the run was
	 * interrupted.
	 */
	private GenericInterruptibleThread thread;
	private SchulKarteiImport schulKarteiImport;
	private JFileChooser dirChooser;
	private java.io.File importFile;

	public FrSbSchulKarteiImport(Frame ownerFrame) {
		super(ownerFrame);
		setTitle("Import von Schulkartei");

		newPanel();
		currentAttributeList.appendTopic("Importiert Sch\u00fc"
						+ "ler-Daten aus Schulkartei.");
		currentAttributeList.appendInfoLine("Bestehende Eintr\u00e4"
				+ "ge werden durch Vergleich der Identnummer \"id\" identifiziert.");
		currentAttributeList.appendInfoLine(" ");
		schuelerDatenFile = addFileSpec("Sch\u00fcler-Datei",
				Parameter.SCHUELER_IMPORT_FILE);
		currentAttributeList.appendInfoLine(" ");
		// Assigns the inherited idInBarcode box, tied to the SCHUELER_ID_IN_AUSWEIS_NR parameter;
		// its state is read only when the import runs.
		idInBarcode = createCheckBox("ID-\u00dcbernahme",
				Parameter.SCHUELER_ID_IN_AUSWEIS_NR,
				"Sch\u00fcler-ID in Ausweis-Nr. (Barcode) \u00fcbernehmen");
		addCommenUIElements("schkartei");

		schulKarteiImport = new SchulKarteiImport(GlobalInWui.getInstance());
		creationEnding();
	}
	@Override
	protected void setFilePath(String dir) {
		if (!schuelerDatenFile.isExisting()) {
			schuelerDatenFile.setFilePath(dir + java.io.File.separatorChar
					+ "Schuelerdaten.csv");
		}
	}
		@Override
		protected boolean isInputAccepted() {
			String checkMessage;
			if (schuelerDatenFile.getFileName().length() == 0) {
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
				return false;
			}
			importFile = new java.io.File(schuelerDatenFile.getFileName());
			if (!importFile.exists()) {
				schuelerDatenFile.selectAll();
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
				return false;
			}
			checkMessage = schulKarteiImport.checkSchuelerFile(schuelerDatenFile.getFileName(),
					schuelerDatenFile.getCharset());
			if (checkMessage != null) {
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(schulKarteiImport.getMessageWhatsMissing()
						+ " \n\n" + checkMessage);
				return false;
			}
			// closeFrames can still veto acceptance after the file checks pass.
			if (!closeFrames()) {return false;}
			return true;
		}
		@Override
		protected void act() {
			addCommonImportParameters(schulKarteiImport);
			thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Sch\u00fcler-Import");
			schulKarteiImport.setAliveConfirmer(thread);
			schulKarteiImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
			CoreRunnable runnable = new CoreRunnable() {
				@Override
				public void runCore(DataObjectConstructionDetails docd) throws Exception {
					schulKarteiImport.setDataObjectConstructionDetails(docd);
					try {
						// The checkbox state is read when runCore runs, not when act is called.
						schulKarteiImport.importSchueler(schuelerDatenFile.getFileName(),
								idInBarcode.isSelected());
						// Both the follow-up work and the summary for the owner frame are skipped
						// when the thread was interrupted during the import.
						if (thread.isAlive()) {
							afterImport(schulKarteiImport);
							if (ownerFrame instanceof MessageReceiver) {
								// receive is queued with invokeLater so it runs on the event
								// dispatch thread and not on the import thread.
								EventQueue.invokeLater(new Runnable() {
									@Override
									public void run() {
										((MessageReceiver) ownerFrame).receive(
												schulKarteiImport.getImportInformation());
									}
								});
							}
						}
					} catch (CSVImport.NoDataFoundException e) {
						// Only a NoDataFoundException becomes a warning dialog; any other
						// exception propagates out of runCore.
						StandardDialog.presentText(ownerFrame,
								new String[] { "Import konnte nicht durchgef\u00fchrt werden.",
								"Ursache:", e.getMessage() }, "Warnhinweis");
					}
				}
			};
			thread.start(runnable);
			// Runs right after thread.start returns.
			super.act();
		}
		/**
		 * Returns the student file path as currently entered in the field.
		 */
		public String getSchuelerDatenFile() {return schuelerDatenFile.getFileName();}
}

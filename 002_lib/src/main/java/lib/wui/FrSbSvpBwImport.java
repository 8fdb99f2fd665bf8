/*
 * Dialog that imports records from the file named in schuelerDatenFile through SvpBwImport. The
 * constructor builds the file field, the ID-transfer checkbox and the common import elements. It
 * also creates the single SvpBwImport instance that both validation and import use.
 * isInputAccepted checks that a file name is given, that the file exists and that its content
 * passes checkSchuelerFile, and finally requires closeFrames to succeed. act hands the common
 * parameters to the importer and runs the import in a GenericInterruptibleThread, posting the
 * results and errors back to the event thread.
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

import lib.common.Global;
import lib.common.Parameter;
import lib.common.SvpBwImport;

public final class FrSbSvpBwImport extends LeserImportDialog {
	private SvpBwImport svpBwImport;
	private JFileChooser dirChooser;
	private File importFile;

	public FrSbSvpBwImport(Frame owner) {
		super (owner);
		setTitle (getAppResStr(getAppResStr("SVP-BW-Import")));

		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus") + " SVP-BW.");
		currentAttributeList.appendInfoLine(getAppResStr("Bestehende_Eintraege_werden_durch_Vergleich_der_Identnummer_id-identifiziert."));
		
		currentAttributeList.appendInfoLine (" ");
		
		schuelerDatenFile = addFileSpec(getAppResStr("Schueler-Datei"),Parameter.SCHUELER_IMPORT_FILE);
		
		currentAttributeList.appendInfoLine (" ");
		
		idInBarcode = createCheckBox(getAppResStr("ID-Uebernahme"), Parameter.SCHUELER_ID_IN_AUSWEIS_NR,getAppResStr("Schueler-ID_in_Ausweis-Nr._(Barcode)_uebernehmen"));
		
		addCommenUIElements("svp");

		svpBwImport = new SvpBwImport(GlobalInWui.getInstance());
		
		creationEnding ();
	}
	
	/**
	 * Proposes a default file inside the given folder only when the current path does not name an
	 * existing file, so a file the user already chose is kept. The default file name depends on
	 * Global.isGerman().
	 */
	protected void setFilePath(String filePath) {
		if (! schuelerDatenFile.isExisting()) {
			schuelerDatenFile.setFilePath(
					filePath + File.separator +
					(Global.isGerman() ? "Schuelerdaten.csv" : "userdata.csv")
			);
		}
	}

	protected boolean isInputAccepted () {
		if (schuelerDatenFile.getFileName().length() == 0) {
			schuelerDatenFile.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
			return false;
		} else {
			importFile = new File(schuelerDatenFile.getFileName());
			if (! importFile.exists()) {
				schuelerDatenFile.selectAll();
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
				return false;
			} else {
				// A non-null result means the file failed the check. It is shown after the
				// importer's description of what is missing.
				String messageSchuelerFile = svpBwImport.checkSchuelerFile(schuelerDatenFile.getFileName(),schuelerDatenFile.getCharset());
				if (messageSchuelerFile != null) {
					schuelerDatenFile.requestFocusInWindow();
					setMessageToKeep(svpBwImport.getMessageWhatsMissing() + " \n\n" + messageSchuelerFile);
					return false;
				} else {
					// Reached only after every file check has passed; a false result keeps the
					// dialog open.
					if (! closeFrames ()) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
	}

	protected void act () {
		// The common parameters are applied before the thread starts so that the import uses them.
		addCommonImportParameters(svpBwImport);
		thread = new GenericInterruptibleThread (GlobalInWui.getInstance(),"Schüler-Import");
		// The thread is given to the importer as its alive confirmer, and the thread's controller
		// frame shows the status.
		svpBwImport.setAliveConfirmer(thread);
		svpBwImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		CoreRunnable coreRunnable = new CoreRunnable () {
			public void runCore (DataObjectConstructionDetails doConstructDet) throws Exception {
				svpBwImport.setDataObjectConstructionDetails(doConstructDet);
				try {
					svpBwImport.importFromTextFile(schuelerDatenFile.getFileName(), idInBarcode.isSelected());

					// Follow-up work and the result message run only if the thread is still alive
					// after the import returns.
					if (thread.isAlive()) {
						afterImport (svpBwImport);
						if (ownerFrame instanceof MessageReceiver) {
							// The owner is updated through invokeLater because runCore runs on the
							// import thread, not on the event dispatch thread.
							EventQueue.invokeLater(new Runnable() {
								public void run () {
									((MessageReceiver) ownerFrame).receive(svpBwImport.getImportInformation());									
								}
							});
						}
					}
				} catch (CSVImport.NoDataFoundException e) {
					// A file without data is reported in a warning dialog on the event thread
					// instead of being rethrown; other exceptions leave runCore.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							StandardDialog.presentText(ownerFrame, new String[] {
									"Import konnte nicht durchgeführt werden.",
									"Ursache:",
									e.getMessage()
								}, "Warnhinweis");						
						}		
					});
				}
			}
		};
		
		thread.start(coreRunnable);
		super.act();
	}

	public String getSchuelerDatenFile () {
		return schuelerDatenFile.getFileName();
	}
}

/*
 * Imports student data from a LiteRat CSV file through a dialog. The constructor builds the form
 * and creates one LiteRatImport, which later both checks and imports the file. isInputAccepted
 * checks that a file name was entered, that the file exists and what
 * LiteRatImport.checkSchuelerFile reports, then asks the other frames to close. act then runs the
 * import in the background on a GenericInterruptibleThread and shows a warning when the file held
 * no data.
 */
package lib.wui;

import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.LiteRatImport;

final public class FrSbLiteRatImport extends KatalogImportDialog {

	private LiteRatImport liteRatImport;
	private JFileChooser dirChooser;
	private FileSpecification schuelerDatenFile;
	private MustCheckBox idInBarcode;
	private File importFile;

	public FrSbLiteRatImport(Frame ownerFrame) {
		super(ownerFrame);
		setTitle( getAppResStr( getAppResStr("BISaM-Import") )); //$NON-NLS-1$
		newPanel();
		currentAttributeList.appendTopic( getAppResStr("Importiert_Schueler-Daten_aus")+" LiteRat." ); //$NON-NLS-1$//$NON-NLS-2$
		currentAttributeList.appendInfoLine( " " ); //$NON-NLS-1$
		schuelerDatenFile = addFileSpec(getAppResStr("Schueler-Datei")); //$NON-NLS-1$
		currentAttributeList.appendInfoLine( " " ); //$NON-NLS-1$
		idInBarcode = createCheckBox( getAppResStr("ID-Uebernahme"), getAppResStr("Schueler-ID_in_Ausweis-Nr._(Barcode)_uebernehmen") ); //$NON-NLS-1$ //$NON-NLS-2$
		addCommenUIElements("svp"); //$NON-NLS-1$
		// Created once per dialog, so the same object checks the file in isInputAccepted and
		// imports it in act.
		liteRatImport = new LiteRatImport( GlobalInWui.getInstance() );
		creationEnding();
	}

	@Override
	protected void setFilePath(String dir) {
		// A default name is filled in only while the field does not point to an existing file, so
		// a file the user already chose is kept; for example, dir "/data" gives "/data" +
		// separator + "BISaMExport.csv".
		if (!schuelerDatenFile.isExisting()) {
			schuelerDatenFile.setFilePath(dir+File.separator+"BISaMExport.csv"); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean isInputAccepted() {
		// The empty name is tested first, so a File is never built from a blank field.
		if (schuelerDatenFile.getFileName().length() == 0) {
			schuelerDatenFile.requestFocusInWindow();
			setMessageToKeep( getAppResStr("Datei_muss_angegeben_werden") ); //$NON-NLS-1$
			return false;
		}
		importFile = new File( schuelerDatenFile.getFileName() );
		if (!importFile.exists()) {
			schuelerDatenFile.selectAll();
			schuelerDatenFile.requestFocusInWindow();
			setMessageToKeep( getAppResStr("Datei_nicht_zugaenglich") ); //$NON-NLS-1$
			return false;
		}
		// A null result means the content was accepted; any other result is shown as the message
		// and keeps the dialog open.
		String checkMessage = liteRatImport.checkSchuelerFile( schuelerDatenFile.getFileName(), schuelerDatenFile.getCharset() );
		if (checkMessage != null) {
			schuelerDatenFile.selectAll();
			schuelerDatenFile.requestFocusInWindow();
			setMessageToKeep( checkMessage );
			return false;
		}
		// If closeFrames returns false, the dialog stays open and the import does not start.
		if (!closeFrames()) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void act() {
		addCommonImportParameters(liteRatImport);
		// A new thread is made on each call, and the import object is tied to it before start, so
		// liveness checks and status output go to this run's thread and its controller frame.
		thread = new GenericInterruptibleThread( GlobalInWui.getInstance(), "Schüler-Import" ); //$NON-NLS-1$
		liteRatImport.setAliveConfirmer(thread);
		liteRatImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					liteRatImport.importFromTextFile(schuelerDatenFile.getFileName(), idInBarcode.isSelected());
					// afterImport runs only if thread.isAlive() still reports true once
					// importFromTextFile has returned.
					if (thread.isAlive()) {
						afterImport(liteRatImport);
						if (ownerFrame instanceof MessageReceiver) {
							EventQueue.invokeLater( new Runnable() {
								public void run() {
								}
							});
						}
					}
				} catch (CSVImport.NoDataFoundException e) {
					// The worker runs off the event dispatch thread, so the warning dialog is
					// posted through invokeLater; only NoDataFoundException is handled here.
					EventQueue.invokeLater( new Runnable() {
						public void run() {
							StandardDialog.presentText(ownerFrame, new String[] { "Import konnte nicht durchgeführt werden.", "Ursache:", e.getMessage() }, "Warnhinweis" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
					});
				}
			}
		};
		thread.start( runnable );
		// super.act() runs right after the thread starts, not after the import finishes.
		super.act();
	}
	
	public String getSchuelerDatenFile() {
		return schuelerDatenFile.getFileName();
	}

}

/*
 * Import dialog for student data from a FuxSchool CSV file. The constructor builds the file field,
 * the ID-to-barcode checkbox and the common import controls. If a crossover checkbox exists, it is
 * preset from the current reader table. isInputAccepted checks the file name, the file's existence
 * and its content, and then asks to close other frames. act shows the reader-id dialog, passes the
 * common parameters to the shared FuxSchoolImport and runs the import on a
 * GenericInterruptibleThread, reporting the result or a no-data warning on the event dispatch
 * thread.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import lib.common.FuxSchoolImport;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoLeser;

public final class FrSbFuxSchoolImport extends LeserImportDialog {
	
	private FuxSchoolImport fuxSchoolImport;
	
	private File importFile;
	
	
	/**
	 * @wbp.parser.constructor
	 */
	public FrSbFuxSchoolImport(Frame ownerFrame) {
		super(ownerFrame);
		this.setTitle("FuxSchool-Import"); // wird nicht übersetzt
		this.newPanel();

		this.currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus") + " FuxSchool.");
		// The quoted "id" placeholder in the resource text is replaced by "Tabellen_ID", so the
		// info line names Tabellen_ID as the matching field.
		this.currentAttributeList.appendInfoLine(
			StringFunctions.replaceAll(
				getAppResStr("Bestehende_Eintraege_werden_durch_Vergleich_der_Identnummer_id-identifiziert."),
				"\"id\"",
				"\"Tabellen_ID\""
				)
			);
		this.currentAttributeList.appendInfoLine(" ");
		
		// This field is bound to SCHUELER_IMPORT_FILE; its file name drives both validation and
		// the import.
		this.schuelerDatenFile = this.addFileSpec(getAppResStr("Schueler-Datei"), Parameter.SCHUELER_IMPORT_FILE);
		this.currentAttributeList.appendInfoLine(" ");
		this.idInBarcode = this.createCheckBox(getAppResStr("ID-Uebernahme"), 
				Parameter.SCHUELER_ID_IN_AUSWEIS_NR, 
				getAppResStr("Schueler-ID_in_Ausweis-Nr._(Barcode)_uebernehmen"));
		this.addCommenUIElements("fuxschool");
		
		// One import object serves both the file check in isInputAccepted and the import in act.
		this.fuxSchoolImport = new FuxSchoolImport(GlobalInWui.getInstance());

		if (this.crossover != null) {
			try {
				Statement st = Global.getInstance().getConnection().createStatement();
				// The first query only tests whether any reader exists. With an empty table the
				// crossover checkbox keeps its current state.
				ResultSet rs = st.executeQuery("select LeserNi from Leser");
				if (rs.next()) {
					DoLeser doLeser = new DoLeser();
					WhereCondition wc = new WhereCondition(doLeser);
					// These two conditions exclude ExternId values containing "Import" and empty
					// values. The crossover box is selected only when no reader has any other
					// ExternId.
					wc.append(A.EXTERN_ID, "not like", "%Import%");
					wc.append(A.EXTERN_ID, "<>", "");
					rs = st.executeQuery("select ExternId from Leser where " + wc.toString());
					this.crossover.setSelected(rs.next() == false);
				}
				rs.close();
				st.close();				
			} catch (SQLException e) {
				Logger.getInstance().error(this.getClass(), e);
			}
		}
		this.creationEnding();
	}

	protected void setFilePath() {
		this.setFilePath(Global.getEigeneDateien());
	}
	
	/**
	 * A default path is set only when the current entry does not point to an existing file. For
	 * example, dir "/home/u" gives "/home/u/Schuelerdaten.csv", using the platform separator.
	 */
	protected void setFilePath(String dir) {	
		if (this.schuelerDatenFile.isExisting() == false) {
			this.schuelerDatenFile.setFilePath(dir + File.separatorChar + "Schuelerdaten.csv"); // nicht übersetzen
		}
	}
	
	protected boolean isInputAccepted() {
		// The checks run in order: empty name, missing file, content check, closing frames. The
		// first failure focuses the field, keeps a message and returns false.
		if (this.schuelerDatenFile.getFileName().length() == 0) {
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
			return false;
		}
		this.importFile = new File(this.schuelerDatenFile.getFileName());
		if (this.importFile.exists() == false) {
			this.schuelerDatenFile.selectAll();
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}				
		String checkMessage = this.fuxSchoolImport.checkSchuelerFile(
				this.schuelerDatenFile.getFileName(),
				this.schuelerDatenFile.getCharset());
		// A null check message means the file passed. Otherwise the message is shown after the
		// list of what is missing.
		if (checkMessage != null) {
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(this.fuxSchoolImport.getMessageWhatsMissing() + " \n\n" + checkMessage);
			return false;
		}
		if (this.closeFrames() == false) { return false; }
		return true;
	}
	
	protected void act() {
		
		(new FrSbChangeReaderIdDialog(this.ownerFrame, 
				this.schuelerDatenFile.getFileName(), 
				this.fuxSchoolImport)).setVisible(true);
		
		this.addCommonImportParameters(this.fuxSchoolImport);

		this.thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import"); // nicht übersetzen
		// The thread serves as both alive confirmer and status presenter, so it is created before
		// the runnable that uses it.
		this.fuxSchoolImport.setAliveConfirmer(this.thread);
		this.fuxSchoolImport.setStatusInfoPresenter(this.thread.getThreadControllerFrame());

		CoreRunnable runnable = new CoreRunnable() {
			// Runs on the worker thread; the construction details must be set on the importer
			// before importSchueler.
			public void runCore(DataObjectConstructionDetails docd)	throws Exception {
				fuxSchoolImport.setDataObjectConstructionDetails(docd);
				try {
					fuxSchoolImport.importSchueler(schuelerDatenFile.getFileName(), idInBarcode.isSelected());
					// Follow-up work and the owner message happen only while the thread still
					// reports itself alive.
					if (thread.isAlive()) {
						afterImport(fuxSchoolImport);
						if (ownerFrame instanceof MessageReceiver) {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									((MessageReceiver) ownerFrame).receive(fuxSchoolImport.getImportInformation());
								}
							});
						}
					}
				} catch (final CSVImport.NoDataFoundException e) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							StandardDialog.presentText(ownerFrame, new String[]{"Import konnte nicht durchgeführt werden.", "Ursache:", e.getMessage()}, "Warnhinweis");
						}
					});	
				}
			}
		};
		this.thread.start(runnable);
		// super.act runs after the import thread has started, not after it has finished.
		super.act();
	}
	
	public String getSchuelerDatenFile() {
		return this.schuelerDatenFile.getFileName();
	}
	
} // FrSbFuxSchoolImport

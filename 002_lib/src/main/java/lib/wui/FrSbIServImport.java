/*
 * Import dialog for student data from an iServ CSV file. It uses the same constructor pattern,
 * crossover preset, default path and thread handling as the FuxSchool import. It offers no
 * ID-to-barcode option and shows no reader-id dialog before importing. Its validation messages are
 * tied to the file field, and a failed content check also selects the field's text. act passes the
 * common parameters to the shared IServImport and runs importSchueler on a
 * GenericInterruptibleThread. The import result or a no-data warning is shown on the event
 * dispatch thread.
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

import lib.common.Global;
import lib.common.IServImport;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoLeser;

public final class FrSbIServImport extends LeserImportDialog {
	
	private IServImport iServImport;
	
	private File importFile;
	
	
	/**
	 * @wbp.parser.constructor
	 */
	public FrSbIServImport(Frame ownerFrame) {
		super(ownerFrame);
		this.setTitle(getAppResStr(getAppResStr("iServ-Import")));
		this.newPanel();

		this.currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus") + " iServ.");
		// The quoted "id" placeholder in the resource text is replaced by "UUID", so the info line
		// names UUID as the matching field.
		this.currentAttributeList.appendInfoLine(
			StringFunctions.replaceAll(
				getAppResStr("Bestehende_Eintraege_werden_durch_Vergleich_der_Identnummer_id-identifiziert."),
				"\"id\"",
				"\"UUID\""
				)
			);
		this.currentAttributeList.appendInfoLine(" ");
		
		this.schuelerDatenFile = this.addFileSpec(getAppResStr("Schueler-Datei"), Parameter.SCHUELER_IMPORT_FILE);
		this.currentAttributeList.appendInfoLine(" ");
		// The "iserv" key is passed to the shared UI builder for the controls common to all
		// importers.
		this.addCommenUIElements("iserv");
		
		// One import object serves both the file check in isInputAccepted and the import in act.
		this.iServImport = new IServImport(GlobalInWui.getInstance());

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
					// values. Crossover is selected only when no reader has any other ExternId.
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
	 * The default file path is set only when the current entry does not point to an existing file.
	 */
	protected void setFilePath(String dir) {	
		if (this.schuelerDatenFile.isExisting() == false) {
			this.schuelerDatenFile.setFilePath(dir + File.separatorChar + "Schuelerdaten.csv"); // nicht übersetzen
		}
	}
	
	protected boolean isInputAccepted() {
		// The checks run in order: empty name, missing file, content check, closing frames. Each
		// failure keeps a message tied to the file field and returns false.
		if (this.schuelerDatenFile.getFileName().length() == 0) {
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"), schuelerDatenFile);
			return false;
		}
		this.importFile = new File(this.schuelerDatenFile.getFileName());
		if (this.importFile.exists() == false) {
			this.schuelerDatenFile.selectAll();
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"), schuelerDatenFile);
			return false;
		}				
		String checkMessage = this.iServImport.checkSchuelerFile(
				this.schuelerDatenFile.getFileName(),
				this.schuelerDatenFile.getCharset());
		// A null result from checkSchuelerFile means the file passed; any text is shown after the
		// list of what is missing.
		if (checkMessage != null) {
			this.schuelerDatenFile.selectAll();
			this.schuelerDatenFile.requestFocusInWindow();
			this.setMessageToKeep(this.iServImport.getMessageWhatsMissing() + " \n\n" + checkMessage, schuelerDatenFile);
			return false;
		}
		if (this.closeFrames() == false) { return false; }
		return true;
	}
	
	protected void act() {		
		this.addCommonImportParameters(this.iServImport);

		this.thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import"); // nicht übersetzen
		// The thread serves as both alive confirmer and status presenter, so it is created before
		// the runnable.
		this.iServImport.setAliveConfirmer(this.thread);
		this.iServImport.setStatusInfoPresenter(this.thread.getThreadControllerFrame());

		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)	throws Exception {
				// Runs on the worker thread; the construction details are set before
				// importSchueler reads the file.
				iServImport.setDataObjectConstructionDetails(docd);
				try {
					iServImport.importSchueler(schuelerDatenFile.getFileName());
					// afterImport and the owner message run only while the thread still reports
					// itself alive.
					if (thread.isAlive()) {
						afterImport(iServImport);
						if (ownerFrame instanceof MessageReceiver) {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									((MessageReceiver) ownerFrame).receive(iServImport.getImportInformation());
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
		// super.act runs right after the thread has started, without waiting for the import.
		super.act();
	}
	
	public String getSchuelerDatenFile() {
		return this.schuelerDatenFile.getFileName();
	}
	
} // FrSbIServImport

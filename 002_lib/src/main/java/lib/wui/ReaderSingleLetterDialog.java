/*
 * Abstract dialog listing one reader's current loans in a checkable table with a template chooser,
 * and turning the chosen rows into word-processing documents. present loads the reader, optionally
 * recomputes return dates, rebuilds the table and shows the dialog. act then calls the subclass's
 * load, creates a batch or interactive word-processing session, lets prepareDocuments fill
 * templates through wordWriter, runs the session and calls afterExecution. The data objects are
 * shared fields reused by refreshTable, loadRegarded and subclasses, so each load overwrites the
 * values of the previous one.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.ParameterDialogWithTable;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.TableColumn;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.WordWriter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.LetterData;

/**
 * Convenience class for preparing of a reminder, a notice
 * and a certificate.
 */
public abstract class ReaderSingleLetterDialog extends ParameterDialogWithTable {

	protected JSplitPane  		jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	protected TemplateLink		templateLink;
	
	protected DoLeser				doLeser = new DoLeser(GlobalInWui.getInstance());
	
	protected DoAusl				doAusl = new DoAusl();

	protected DoMedien			doMedien = new DoMedien(GlobalInWui.getInstance());
	
	protected DoKata				doKata = new DoKata(GlobalInWui.getInstance());
	
	protected DoAuslGru			doAuslGru = new DoAuslGru();
	
	protected DoMahnung			doMahnung = new DoMahnung();
	
	protected AbstractWordProcessing		wp = null;
	
	protected WordWriter			wordWriter;

	/**
	 * When true, documents are printed and discarded instead of being opened interactively.
	 */
	protected boolean				batch = false;

	public ReaderSingleLetterDialog(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		setCursor(waitCursor);
		
		currentAttributeList = new AttributeList();

		templateLink = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
		templateLink.addTo(currentAttributeList, R.getString("Vorlage"));


		jSplitPane1.add(currentAttributeList, 0);
		jSplitPane1.setBottomComponent( new JScrollPane(table) );

		refreshTable();

		getContentPane().add(jSplitPane1, BorderLayout.CENTER);

		// The six widths match the six headers of getColumnHeaders; a longer array would address a
		// column the table does not have.
		setPreferreColumnWidth(getPreferreColumnWidth());
		
		createSelectDeselectButtons();

		setCursor(defaultCursor);
	}
	

	protected int[] getPreferreColumnWidth() {
		int[] widths = {40, 250, 80, 70, 50, 70};
		return widths;
	}


	/**
	 * Order must match the row array built in refreshTable: selection flag, short title, barcode,
	 * due date, days, last reminder date.
	 */
	protected String[] getColumnHeaders() {
		String[] headers = {R.getString("Verw."), R.getString("Titel"), R.getString("Barcode"), R.getString("Faellig"), 
							R.getString("Tage"), R.getString("Gemahnt")};
		return headers;
	}


	public void present(int leserNi) {
		doLeser.load(leserNi);
		setTitle(getTitle() + " (" + doLeser.getTitledFullName() + ")");
		// With dynamic return-date computing enabled, the reader's return dates are recomputed
		// first and the count of changed loans is kept as a message.
		if (Global.getInstance().getDataManager().isDynamicReturnDateComputing()) {
			int actualized = Global.getInstance().getDataManager().actualizeReturnDate(GlobalInWui.getInstance(), leserNi);
			if (actualized > 0) {
				setMessageToKeep("" + actualized + " " + getAppResStr("Rueckgabedaten_aktualisiert"));
			}
		}
		refreshTable();
		setVisible(true);
	}

	
	/**
	 * Each loan of the reader becomes one row keyed by its media identifier. Only KatalogNi and
	 * MedienEtik, and RAKkurz of the catalogue, are loaded; reminders are sorted by descending
	 * Mahndatum so only the newest is read. Negative day differences are clamped to 0 before
	 * isToSelect decides the initial check state.
	 */
	protected void refreshTable(){
		tableModel.removeAll();
		synchronized(doAusl) {
			doAusl.select("*", "LeserNi = " + doLeser.getIdentifyValueInt());
			while(doAusl.nextRow()) {
				doMedien.load(doAusl.getInt("MedienNi"), "KatalogNi, MedienEtik");
				doKata.load(doMedien.getInt("KatalogNi"), "RAKkurz");
				Date mahndatum = null;
				synchronized(doKata) {
					doMahnung.select("*", "MedienNi = " + doAusl.getInt("MedienNi")
							+ " and LeserNi = " + doLeser.getIdentifyValueInt(), "Mahndatum Desc");
					if (doMahnung.nextRow()) {
						mahndatum = doMahnung.getDate("Mahndatum");
					}
					doMahnung.closeQuery();
				}

				Date rueckgabe = doAusl.getDate("Rueckgabe");
				int days = MustCalendar.getDiffDays(rueckgabe, new Date(System.currentTimeMillis()));
				if (days < 0) days = 0;
				tableModel.addIndexedRow(new Object[]{isToSelect(days), 
												doKata.getText("RAKkurz"),
												doMedien.getText("MedienEtik").trim(),
												rueckgabe,
												days,
												mahndatum}, doMedien.getIdentifier());
			}
			doAusl.closeQuery();
		}
	}


	protected abstract boolean isToSelect(int days);


	public void setPreferreColumnWidth(int[] columnWidth) {
		for (int i = 0; i < columnWidth.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(columnWidth[i]);
		}
	}


	/**
	 * Loads the full media record and its catalogue entry for a row, unlike the column-limited
	 * loads in refreshTable.
	 */
	protected void loadRegarded(Identifier identifier) {
		doMedien.load(identifier);
		doKata.load(doMedien.getInt(A.KATALOG_NI));
	}


	protected boolean isInputAccepted() { 
		return true;
	}

	
	protected void act() {
		load();
		// Any exception from creating, preparing or running the session is shown as a warning and
		// logged, and afterExecution is then skipped; super.act runs in both cases.
		try {
			if (batch) {
				wp =  new BatchWordProcessing();
			}else{
				wp =  new InteractiveWordProcessing();
			}
			wp.setNoteNotMatchingBookmarks(false);
			doAuslGru.load(doLeser.getInt("AuslGruNi"));
			prepareDocuments();
			if (batch) {
				// In batch mode the session is set to print without keeping the documents before
				// it runs.
				wp.printAndForget();
			}
			wp.exec();
			afterExecution();
		}
		catch(Exception e) {
			StandardDialog.presentText(ownerFrame, new String[]{R.getString("Senden_nicht_moeglich"), e.getMessage()}, "Warning");
			Logger.getInstance().error(getClass(), e);
		}
		super.act();
	}


	protected abstract void load();


	protected abstract void prepareDocuments();


	/**
	 * wordWriter must be assigned by the subclass before this is called, as the invoice dialog
	 * does in prepareDocuments.
	 */
	protected void prepareDocument(LetterData data, String templatePath) {
		wordWriter.prepareDocument(data, wp, templatePath);
	}

	
	protected abstract void afterExecution();
	
}

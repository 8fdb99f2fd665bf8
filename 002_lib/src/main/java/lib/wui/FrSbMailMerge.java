/*
 * Builds a table of readers that match filters for loan group, reader group, year, a free
 * condition text and optionally a chosen catalogue entry on loan, then produces one letter per
 * ticked row from a word-processing template. The fields doLeser, doAusl, doMedien and doAuslGru
 * are shared cursors: refreshTable positions them to fill rows, and actOnWord reloads them for
 * each letter. act hands act2 to a background process; act2 picks printing, an interactive
 * document or PDF export, fills bookmarks per reader and, for PDF, merges the numbered single
 * files into one document and deletes the temporary folder. The counter field carries the letter
 * count from act2 to the completion listener.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.DateString;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParamDirectorySpecification2;
import de.lorvatra.wuic.ParamPrinterChooser;
import de.lorvatra.wuic.ParamTemplateLink;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.ParametersFromPropertyFiles;
import lib.common.R;
import lib.common.SlowLetter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public final class FrSbMailMerge extends ReaderActionDialog {

	private DesktopExtendedSessionResources esr;

	private MustIntField copies;
	private OutputchooserWordAndPdf outputType;
	private ParamPrinterChooser printerChooser;
	private ParamTemplateLink templateLink;
	private ParamDirectorySpecification2 outputFolder;

	/**
	 * Two-digit year, month, day, hour, minute and second give a 12-digit stamp, used both for the
	 * temporary subfolder and for the merged PDF name, so runs started in different seconds get
	 * different names.
	 */
	private SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyMMddHHmmss");
	/**
	 * Written by act2 on the worker thread and read by the completion listener in act; it is also
	 * the running file index, so the PDFs of one run are named 1.pdf up to counter.pdf.
	 */
	private int counter;

	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;

	public FrSbMailMerge(Frame frame, DesktopExtendedSessionResources esr) {
		super(frame);

		this.esr = esr;
		setIconImages(new String[] { "Print.gif", "Print16.gif" }, esr);
		setTitle(getAppResStr("Serienbriefe"));

		outputType = new OutputchooserWordAndPdf();
		currentAttributeList.append(getAppResStr("Ausgabe"), outputType);
		// The output chooser row is shown only when the word-processing API is available.
		currentAttributeList.setCurrentRowVisible(Global.isWordapi());

		createColumnChoice();

		printerChooser = createPrinterChooser(getAppResStr("Drucker"), SlowLetter.class,
				Global.getInstance().getParametersForPrintingUser());
		copies = createIntField(Parameter.PRINT_COPIES);
		copies.setIntValue(1);
		append(getAppResStr("Ausfertigung(en)"));

		templateLink = new ParamTemplateLink(frame, GlobalInWui.getInstance(), parameterStore,
				Parameter.MAIL_MERGE_TEMPLATE);
		paramComp.add(templateLink);
		templateLink.setToolTipText(getAppResStr("Dokumentvorlage"));
		templateLink.addTo(currentAttributeList, getAppResStr("Dokumentvorlage"));

		outputType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Re-evaluated on every output change so that only the controls relevant to the
				// chosen output stay editable.
				serveOutputDependencies();
			}
		});

		outputFolder = createDirectorySpecification2(getAppResStr("Ausgabe"), Parameter.MAIL_MERGE_OUTPUT);

		// Called once here because the listener above only reacts to later changes, not to the
		// initial selection.
		serveOutputDependencies();
		creationEnding();
	}

	@Override
	protected void initialize() {
		// Each data object is bound to the global instance; getRowObjects and actOnWord read the
		// current rows of these same objects.
		doLeser = new DoLeser(GlobalInWui.getInstance());
		doAuslGru = new DoAuslGru(GlobalInWui.getInstance());
		doAusl = new DoAusl(GlobalInWui.getInstance());
		doMedien = new DoMedien(GlobalInWui.getInstance());
	}

	/**
	 * Copies and printer apply only to printing, and the folder only to PDF export; Word-document
	 * output leaves all three disabled.
	 */
	private void serveOutputDependencies() {
		copies.setEnabled(outputType.isWordPrinting());
		printerChooser.setEnabled(outputType.isWordPrinting());
		outputFolder.setEnabled(outputType.isPdfDocument());
	}

	@Override
	protected void loadValues() {
		super.loadValues();
		printerChooser.loadValue();
		// For any output except printing, a blank folder defaults to the user's documents folder,
		// so the PDF check in isInputAccepted usually finds a path.
		if (outputType.isWordPrinting() == false) {
			if ("".equals(outputFolder.getFileName().trim())) {
				outputFolder.setFilePaths(Global.getEigeneDateien());
			}
		}
	}

	@Override
	protected void saveValues() {
		// After the inherited save, the printer choice is stored and the printer's parameter store
		// is written back to its property files.
		super.saveValues();
		outputType.saveSelection();
		printerChooser.saveValue();
		((ParametersFromPropertyFiles) printerChooser.getParameterStore()).save();
	}

	protected void createColumnChoice() {
		// no choice
	}

	/**
	 * Six widths, one per header from getColumnHeaders in the same order.
	 */
	protected int[] getPreferreColumnWidth() {
		return new int[] { 55, 80, 200, 80, 20, 80 };
	}

	protected String[] getColumnHeaders() {
		Vector<String> v = new Vector<String>();
		v.add(R.getString("Senden"));
		v.add(R.getString("Ausleihgruppe"));
		v.add(R.getString("Leser"));
		v.add(R.getString("Strasse"));
		v.add(R.getString("PLZ"));
		v.add(R.getString("Ort"));
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Reads whatever row doLeser is positioned on, so it must be called inside the select loop;
	 * the leading true pre-ticks the send column.
	 */
	public Object[] getRowObjects() {
		Vector<Object> v = new Vector<Object>();
		v.add(true); // Senden
		v.add(doAuslGru.getAuslGruBz(doLeser));
		v.add(doLeser.getTitledFullName());
		v.add(doLeser.getText("Strasse"));
		v.add(doLeser.getText("PLZ"));
		v.add(doLeser.getText("Ort"));
		return v.toArray(new Object[v.size()]);
	}

	protected void setColumnChoiceEnabled(boolean b) {
		// don't have a choice, so nothing to do
	}

	protected void refreshTable() {
		Logger.getInstance().debug(getClass(), "refresh table begin");
		setCursor(waitCursor);
		// The table is emptied first, so with no filter at all it stays empty instead of listing
		// every reader.
		tableModel.removeAll();
		WhereCondition whereCondition = new WhereCondition(doLeser);
		if (auslGru.isSpecialChoice()) {
			whereCondition.append(A.AUSLGRUNI, auslGru.getSelectedIdentifier().getIntIdentifier());
		}
		if (leserGru.isSpecialChoice()) {
			whereCondition.append(A.LESERGRUNI, leserGru.getSelectedIdentifier().getIntIdentifier());
		}
		if (!"".equals(jahrgang.getText())) {
			whereCondition.append(A.JAHRGANG, jahrgang.getText());
		}
		if (!"".equals(expert.getText())) {
			whereCondition.append(expert.getText());
		}

		// The query runs only when some condition was built or a catalogue entry above zero is
		// chosen; for example, with all filters blank and no catalogue chosen, nothing is selected
		// and no count message appears.
		if (!"".equals(whereCondition.toString())
				|| ((dlKataSl != null)
						&& (dlKataSl.getChosenIdentifier() != null)
						&& (dlKataSl.getChosenIdentifier().getIntIdentifier() > 0))) {
			if (doLeser.select(whereCondition)) {
				while (doLeser.nextRow()) {
					// With a catalogue chosen, each reader's loans are scanned and the reader is
					// added once, on the first loaned medium whose catalogue matches; the break
					// prevents a duplicate row when several matching media are on loan.
					if ((dlKataSl != null) && (dlKataSl.getChosenIdentifier() != null)
							&& (dlKataSl.getChosenIdentifier().getIntIdentifier() > 0)) {
						WhereConditionForPrepStmts wheCo4PrSt = new WhereConditionForPrepStmts(doAusl);
						wheCo4PrSt.append(A.LESER_NI, doLeser.getIdentifyValueInt());
						doAusl.select(wheCo4PrSt);
						while (doAusl.nextRow()) {
							doMedien.load(doAusl.getInt(A.MEDIEN_NI));
							if (dlKataSl.getChosenIdentifier().getIntIdentifier() == doMedien
									.getInt(A.KATALOG_NI)) {
								tableModel.addIndexedRow(getRowObjects(), doLeser.getIdentifier());
								break;
							}
						}
						// Closed per reader because a new loan query is opened for every reader
						// row.
						doAusl.closeQuery();
					}
					else {
						tableModel.addIndexedRow(getRowObjects(), doLeser.getIdentifier());
					}
				}
				doLeser.closeQuery();
				setMessageToKeep(tableModel.getRowCount() + " " + getTranslation("TEXT_ENTRIES"),
						"acceptRM");
			}
			else {
				// On a failed select the query exception text is shown against the free condition
				// field.
				setMessageToKeep(doLeser.getQueryException().getMessage(), expert);
			}
		}
		setCursor(defaultCursor);
		Logger.getInstance().debug(getClass(), "refresh table end");
	}

	protected boolean isInputAccepted() {

		// The template is checked first; its message is attached to the template field and
		// validation stops there.
		if (templateLink.isInputAccepted(new MessageReceiver() {
			public void receive(String message) {
				setMessageToKeep(message, templateLink);
			}
		}) == false) {
			return false;
		}

		// PDF export needs a folder that is both filled in and existing, because act2 creates its
		// timestamped subfolder inside it.
		if (outputType.isPdfDocument()) {
			if ("".equals(outputFolder.getFileName().trim())) {
				outputFolder.requestFocusInWindow();
				setMessageToKeep(esr.getFrameworkResourceString("TEXT_IS_REQUIRED"), outputFolder);
				return false;
			}
			if (new File(outputFolder.getFileName()).exists() == false) {
				outputFolder.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"), outputFolder);
				return false;
			}
		}

		return super.isInputAccepted();
	}

	protected void act() {
		// The process only forwards to act2, which performs the whole run with the runner's
		// cancellation and status objects.
		InterruptibleProcess2 ip = new InterruptibleProcess2() {

			public void perform(DataObjectConstructionDetails details, AliveConfirmer aliveConfirmer,
					StatusInfoPresenter statusInfoPresenter) {
				act2(aliveConfirmer, statusInfoPresenter);
			}

			public String getName() {
				return getAppResStr("Serienbriefe");
			}
		};
		new DesktopProcessRunner(ip, new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				// On success the count left in counter by act2 is reported; on failure only a
				// non-null event message is passed on.
				if (e.wasSuccessful()) {
					Global.getInstance().delegeteGlobalMessage(
							counter + " " + getAppResStr("Serienbriefe"));
				}
				else {
					if (e.getEventMessage() != null) {
						Global.getInstance().delegeteGlobalMessage(e.getEventMessage());
					}
				}
			}
		});
		super.act();
	}

	protected void act2(AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter) {
		String subfolder = fileNameDateFormat.format(new Date(System.currentTimeMillis()));

		// For example, a stamp 240305143012 gives the folder Serienbrief240305143012 below the
		// chosen output folder; the merged file later gets an underscore before the stamp and
		// lives next to that folder.
		String exportfolderName = outputFolder.getFileName() + File.separatorChar + "Serienbrief"
				+ subfolder;

		try {
			AbstractWordProcessing awp = null;
			// PDF export and printing use batch processing, Word output uses interactive
			// processing; a printer name is set only when a specific printer was chosen.
			if (outputType.isPdfDocument()) {
				new File(exportfolderName).mkdirs();
				awp = new BatchWordProcessing();
			}
			else if (outputType.isWordDocument()) {
				awp = new InteractiveWordProcessing();
			}
			else { // is printing
				awp = new BatchWordProcessing();
				if (printerChooser.isSpecialChoice()) {
					awp.setPrinterName((String) printerChooser.getSelectedItem());
				}
			}

			awp.setNoteNotMatchingBookmarks(false);

			// counterTemp counts letters in the current batch; with 25 ticked rows, the 11th and
			// 21st letters trigger exec of the previous ten and a fresh BatchWordProcessing, and
			// letters 21 to 25 run in the final exec below.
			int counterTemp = 0;
			counter = 0;
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				// Checked before every row; cancelling returns at once, so the open batch is not
				// executed and no merge happens.
				if (aliveConfirmer.isToRun() == false) {
					Global.getInstance().delegeteGlobalMessage(
							esr.getAppResStr("Serienbriefe") + " "
									+ esr.getFrameworkResourceString("TEXT_CANCELED"));
					return;
				}

				if (isToApplyRow(i)) {
					counter++;
					if (++counterTemp > 10) { // hand over in batches of ten letters
						counterTemp = 1;
						awp.exec(true);
						awp = new BatchWordProcessing();
					}

					// counter is passed as the file index, which is why the merge loop can rebuild
					// every file name from 1 to counter.
					actOnWord(tableModel.getIdentifier(i), exportfolderName, counter, awp,
							statusInfoPresenter);
				}
			}

			statusInfoPresenter.setStatusInformation(counter + " " + esr.getAppResStr("Serienbriefe"));

			// Runs the last partial batch; this must finish before the merge reads the exported
			// files.
			awp.exec(true);
			if (aliveConfirmer.isToRun()) {
				if (outputType.isPdfDocument()) {
					statusInfoPresenter.setStatusInformation(getAppResStr("PDF-CAT-Dokument"));
					String destFile = outputFolder.getFileName() + File.separatorChar + "Serienbrief_"
							+ subfolder + ".pdf";
					PDFMergerUtility pdfMerger = new PDFMergerUtility();
					// Sources are added in letter order, so the merged PDF follows the table
					// order; merging is done in main memory only, and the subfolder is deleted
					// afterwards.
					for (int k = 1; k <= counter; k++) {
						pdfMerger.addSource(exportfolderName + File.separatorChar + k + ".pdf");
					}
					pdfMerger.setDestinationFileName(destFile);
					pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
					FileUtils.deleteDirectory(new File(exportfolderName));

					// If the merged file cannot be opened within the given wait, its path is shown
					// in a dialog instead.
					if (GlobalInWui.getInstance().openFile(destFile, 1000L) == false) {
						StandardDialog.presentText(ownerFrame, new String[] { "Exportdatei erstellt. Siehe",
								destFile });
					}
				}
				if (MainStd.getMainFrame() != null) {
					MainStd.getMainFrame().toBack();
				}
			}

		}
		catch (Exception e) {
			// Any exception is logged and not rethrown, so the statement cleanup below still runs.
			Logger.getInstance().error(this.getClass(), e);
		}

		if (doAusl != null) {
			// Releases the prepared statements that the WhereConditionForPrepStmts loan queries
			// created on doAusl.
			doAusl.closePreparedStatementsForWhereCondition();
		}
	}

	protected void actOnPrinter() {
		// overridden to skip the parent's normal printing
	}

	/**
	 * Fills one letter: reloads the reader and its loan group, creates a document from the
	 * template, optionally writes medium and loan data, then address, names, salutation and all
	 * reader fields, and finally exports or prints; for Word output the document is left open.
	 */
	private void actOnWord(Identifier identifier, String subFolder, int counter,
			AbstractWordProcessing awp, StatusInfoPresenter statusInfoPresenter) {

		doLeser.load(identifier);
		String ausleihgruppe = "";
		// A loan group number of zero or less leaves the group name empty, so group bookmarks
		// receive an empty string.
		if (doLeser.getInt("AuslGruNi") > 0) {
			doAuslGru.load(doLeser.getInt("AuslGruNi"));
			ausleihgruppe = doAuslGru.getText("AuslGruBz");
		}

		awp.createNewDocumentFromTemplate(templateLink.getTemplatePath());

		// write fields from medium

		if ((dlKataSl != null) && (dlKataSl.getChosenIdentifier() != null)
				&& (dlKataSl.getChosenIdentifier().getIntIdentifier() == doMedien.getInt(A.KATALOG_NI))) {
			// Fills the first loan of this reader whose medium belongs to the chosen catalogue,
			// taking barcode, accession number and both loan dates from that loan.
			awp.typeTextAtBookmark("Titel", doKata.getRAKline1());
			WhereConditionForPrepStmts wheCo4PrSt = new WhereConditionForPrepStmts(doAusl);
			wheCo4PrSt.append(A.LESER_NI, identifier.getIntIdentifier());
			doAusl.select(wheCo4PrSt);
			while (doAusl.nextRow()) {
				doMedien.load(doAusl.getInt(A.MEDIEN_NI));
				if (doMedien.getInt(A.KATALOG_NI) == dlKataSl.getChosenIdentifier()
						.getIntIdentifier()) {
					writeBookmarks(doMedien, awp);
					awp.typeTextAtBookmark("Barcode", doMedien.getText("MedienEtik"));
					awp.typeTextAtBookmark("Seriennummer", doMedien.getText("ZugangsNr"));
					awp.typeTextAtBookmark("Seriennummer2", doMedien.getText("ZugangsNr"));
					awp.typeTextAtBookmark("Ausleihdatum",
							new DateString(doAusl.getDate("AuslDatum")).getEditableDateStringShort());
					awp.typeTextAtBookmark("Rueckgabe",
							new DateString(doAusl.getDate("Rueckgabe")).getEditableDateStringShort());
					break;
				}
			}
			doAusl.closeQuery();
		}

		statusInfoPresenter.setStatusInformation(subFolder + File.separatorChar + counter + ".pdf");

		// Lines are numbered from one: lines[0] goes to AddressLine1, so a three-line address
		// fills AddressLine1 to AddressLine3.
		String[] lines = doLeser.getAdresslines(writeToGuardian
				.isSelected());
		for (int i = 0; i < lines.length; i++) {
			awp.typeTextAtBookmark("AddressLine" + (i + 1), lines[i]);
		}
		// Fills the numbered variants Name1 to Name4 and Ausleihgruppe1 to Ausleihgruppe4 so that
		// templates can repeat the name in several places.
		for (int i = 1; i < 5; i++) {
			awp.typeTextAtBookmark("Name" + i, doLeser.getTitledFullName());
			awp.typeTextAtBookmark("Ausleihgruppe" + i, ausleihgruppe);
		}
		awp.typeTextAtBookmark("Salutation", doLeser.getSalutation(writeToGuardian
				.isSelected()));
		// for specified recipient
		awp.typeTextAtBookmark("Nachname", doLeser.getText("Nachname"));
		awp.typeTextAtBookmark("Vorname", doLeser.getText("Vorname"));
		awp.typeTextAtBookmark("Strasse", doLeser.getText("Strasse"));
		awp.typeTextAtBookmark("PLZOrt", doLeser.getText("PLZ") + " " + doLeser.getText("Ort"));
		awp.typeTextAtBookmark("Ausleihgruppe", ausleihgruppe);
		// Writes the suffixed copies 2 and 3 of the recipient fields, alongside the unsuffixed
		// ones above.
		for (int i = 2; i < 4; i++) {
			awp.typeTextAtBookmark("Nachname" + i, doLeser.getText("Nachname"));
			awp.typeTextAtBookmark("Vorname" + i, doLeser.getText("Vorname"));
			awp.typeTextAtBookmark("Strasse" + i, doLeser.getText("Strasse"));
			awp.typeTextAtBookmark("PLZOrt" + i, doLeser.getText("PLZ") + " " + doLeser.getText("Ort"));
			awp.typeTextAtBookmark("Ausleihgruppe" + i, ausleihgruppe);
		}
		// write fields from personaldata
		writeBookmarks(doLeser, awp);
		// PDF goes to counter.pdf in the run subfolder; printing sends the chosen number of
		// copies; for Word output nothing more is done here.
		if (outputType.isPdfDocument()) {
			awp.exportDocumentAsPdfAndClose(subFolder + File.separatorChar + counter + ".pdf");
		}
		else if (outputType.isWordPrinting()) {
			awp.printAndForget(copies.getIntValue());
		}
	}

	/**
	 * Each attribute's field name is used as a bookmark name; null or empty values are skipped, so
	 * the template's text at that bookmark is kept.
	 */
	protected void writeBookmarks(DataObject dataObj, AbstractWordProcessing awp) {
		for (int i = 0; i < dataObj.getAttributes().length; i++) {
			String bookmark = dataObj.getAttributes()[i].getFieldName();
			String content = dataObj.getTextNoMatterWhatTypeOfColumn(bookmark);
			if ((content != null) && !"".equals(content)) {

				awp.typeTextAtBookmark(bookmark, content);

			}
		}
	}

}

/*
 * Creates invoices for damaged media, with one row per reader from the damage-based invoice buffer
 * showing name, loan group, count of damaged items and sum. After execution it marks every damage
 * record of each non-ignored invoice as invoiced and stores the template path. When
 * Global.isEsov() holds, it also writes a CSV export and merges the per-invoice PDFs into one
 * timestamped file. In that mode an extra button runs the same CSV export on demand, on a worker
 * thread.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoAuslGru;
import lib.data.DoBeschaed;
import lib.data.DoLeser;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;
import lib.data.LetterData;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class FrSbInvoiceMultipleReaderBeschaed extends InvoiceCreatingDialog {

	private DoBeschaed doBeschaed;
	/**
	 * Timestamp pattern used in the names of both the CSV export and the merged PDF.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	
	public FrSbInvoiceMultipleReaderBeschaed(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("Print16.gif");
		setTitle(getAppResStr("Rechnung_von_Beschaedigung"));
		table.getColumnModel().getColumn(5).setCellRenderer(
				new DefaultPriceCellRenderer());
		templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathBeschaed());
		if (Global.isEsov()) {
			MustButton expButton = new MustButton(getAppResStr("Exp"));
			expButton.setToolTipText(getAppResStr("Exportiert_das_Ergebnis_vollstaendig."));
			panelButtons.add(expButton);
			expButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    // generalActionBeginnung is called before every on-demand export.
				    generalActionBeginnung();
					RunExport();
				} 
			});
		}
		creationEnding();
	}

	protected int[] getPreferreColumnWidth() {
		return new int[] { 55, 150, 100, 50, 80, 50 };
	}

	/**
	 * Writes the CSV into the user data directory on a GenericInterruptibleThread. When that
	 * thread finishes, a separate thread tries to open the file; if it cannot be opened, the path
	 * is shown instead.
	 */
	private void RunExport() {
		final String outputFileName = Global.getPerpustakaanUserDataDir() + "/BeschaedigungsRechnungen_"
				+ dateFormat.format(System.currentTimeMillis()) + ".csv";

		final GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Export");
		final ExportBeschRechnungen export = new ExportBeschRechnungen(thread, outputFileName);
		export.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					export.processExport();
				} catch (IOException e) {
					Logger.getInstance().error(getClass(), e);
					StandardDialog.presentText(ownerFrame, new String[] { e.getMessage() });
				}
			}
		};
		thread.addThreadDoneListener(new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				new MustThread(new Runnable() {
					public void run() {
						if (GlobalInWui.getInstance().openFile(outputFileName, 1000)) {
							// Once the file has opened, the main frame is sent behind it.
							if (MainStd.getMainFrame() != null) MainStd.getMainFrame().toBack();
						} else {
							StandardDialog.presentText(ownerFrame, new String[] { "Exportdatei erstellt. Siehe",
									outputFileName });
						}
					}
				}).start();
			}
		});
		thread.start(runnable);
	}

	protected void initialize() {
		register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
		// The buffer is filled from damage records, so each invoice's media entries carry the
		// beschaedNi that afterExecution marks.
		buffer.loadFromBeschaed();
		register(doLeser = new DoLeser(GlobalInWui.getInstance()));
		register(doBeschaed = new DoBeschaed(GlobalInWui.getInstance()));
	}

	protected String[] getColumnHeaders() {
		return new String[] { getAppResStr("Senden"), getAppResStr("Nachname"), getAppResStr("Vorname"),
				getAppResStr("Ausleihgruppe"), getAppResStr("Beschaedigung"), getAppResStr("Betrag") };
	}

	/**
	 * Reads the reader fields from doLeser as currently loaded. The loan-group name stays empty
	 * when AuslGruNi is 0 or less, and doAuslGru is created only on first need. The damage column
	 * shows the number of media entries.
	 */
	protected Object[] getRowObjects(InvoiceData data) {
		String auslGruBz = "";
		int auslGruNi = doLeser.getInt("AuslGruNi");
		if (auslGruNi > 0) {
			if (doAuslGru == null) doAuslGru = new DoAuslGru();
			auslGruBz = doAuslGru.getAuslGruBz(doLeser);
		}

		return new Object[] { !data.ignore, doLeser.getText("Nachname"), doLeser.getText("Vorname"), auslGruBz,
				data.mediaVector.size(), data.getSum() };
	}

	protected void afterExecution() {
		// set beschaed RechnErf
		for (InvoiceData data : buffer.data) {
			if (!data.ignore) {
				// Each media entry's damage record is loaded and saved with RechnErf set, one save
				// per entry.
				for (LetterData.Media media : data.mediaVector) {
					doBeschaed.load(media.beschaedNi);
					doBeschaed.setBoolean("RechnErf", true);
					doBeschaed.save();
				}
			}
		}
		// write parms
		Parameter.getInstance().setInvoiceTemplatePathBeschaed(templateLink.getTemplatePath());

		if (Global.isEsov()) {
			RunExport();

			// merge the single invoice PDFs into one file
			final String outputSubFolder = AbstractWordProcessing.dataFolder + File.separatorChar
					+ parameterStore.getValue(Parameter.PRINT_SUBDIR.getKey()) + File.separatorChar;
			final String concatFileName = AbstractWordProcessing.dataFolder + File.separatorChar
					+ "rechnungen_" + dateFormat.format(System.currentTimeMillis()) +".pdf";
			try {
				PDFMergerUtility pdfMU = new PDFMergerUtility();
				for (InvoiceData data : buffer.data) {
					if (!data.ignore) {
						pdfMU.addSource(outputSubFolder + "invoice_" + data.invoiceNbr + ".pdf");
					}	
				}
				pdfMU.setDestinationFileName(concatFileName);
				pdfMU.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
				// The whole subfolder, including the single PDFs, is removed only after the merge
				// succeeded.
				FileUtils.deleteDirectory(new File(outputSubFolder));
				if (!GlobalInWui.getInstance().openFile(concatFileName, 1000)) {
					StandardDialog.presentText(ownerFrame, new String[] { "Exportdatei erstellt. Siehe", concatFileName });
				}
			} catch(Exception e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}
	
	/**
	 * Writes all rows while writing the header: each non-ignored invoice loads its reader and
	 * emits one line. exportRow is empty, so per-row output from ExportStd adds nothing.
	 */
	class ExportBeschRechnungen extends ExportStd {
		public ExportBeschRechnungen(GenericInterruptibleThread thread, String importFile) {
			super(thread, new DoBeschaed(GlobalInWui.getInstance()), importFile);
		}

		protected void writeColumnHeader() throws IOException {
			StringBuffer line = new StringBuffer();
			// exportedColumns is reset to 0 before each line is built.
			this.exportedColumns = 0;
			addValue(line, "Nachname");
			addValue(line, "Vorname");
			addValue(line, "Ausleihgruppe");
			addValue(line, "Besch\u00e4digung");
			addValue(line, "Betrag");
			line.append("\r\n");
			fileWriter.write(line.toString());
			for (InvoiceData data : buffer.data) {
				if (!data.ignore) {
					line = new StringBuffer();
					this.exportedColumns = 0;
					doLeser.load(data.leserNi);
					String auslGruBz = "";
					int auslGruNi = doLeser.getInt("AuslGruNi");
					if (auslGruNi > 0) {
						if (doAuslGru == null) doAuslGru = new DoAuslGru();
						auslGruBz = doAuslGru.getAuslGruBz(doLeser);
					}
					addValue(line, doLeser.getText("Nachname"));
					addValue(line, doLeser.getText("Vorname"));
					addValue(line, auslGruBz);
					addValue(line, Integer.toString(data.mediaVector.size()));
					// The sum is formatted with StandardDecimalFormat.
					addValue(line, StandardDecimalFormat.getInstance().format(data.getSum()));
					line.append("\r\n");
					fileWriter.write(line.toString());
				}
			}
		}

		protected void exportRow() throws IOException {
		}

	}
}

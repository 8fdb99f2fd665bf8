/*
 * Base dialog that turns the selected invoices into Word documents and then books them. act marks
 * every buffered invoice ignored and clears the flag for checked table rows. It gives each
 * remaining invoice a new number, booking mark and today's date, then calls actOnWord. actOnWord
 * prepares a document per invoice from the chosen template and opens, prints or exports it to PDF
 * depending on the output choice. Only when that succeeds are the invoices booked and the
 * inherited action run; subclasses supply afterExecution.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Date;
import java.util.Iterator;

import lib.common.Global;
import lib.common.InvoiceWriter;
import lib.common.Parameter;
import lib.common.R;
import lib.data.InvoiceData;

public abstract class InvoiceCreatingDialog extends InvoiceActionDialog {

	private OutputChooserWordOnly output;
	private MustIntField copies;
	protected TemplateLink templateLink;

	private InvoiceWriter invoiceWriter;


	public InvoiceCreatingDialog(Frame ownerFrame) {
		super(ownerFrame);

		// Esov installations get the chooser that also offers PDF; the cast only gives the
		// conditional a common type.
		output = Global.isEsov() ? (OutputChooserWordOnly) new OutputchooserWordAndPdf() : new OutputChooserWordOnly();
		currentAttributeList.append(R.getString("Ausgabe"), output);
		output.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				controlCopies();
			}
		});

		copies = createIntField(Parameter.PRINT_COPIES);
		copies.setIntValue(1);
		append(R.getString("Ausfertigung(en)"));

		templateLink = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
		templateLink.addTo(currentAttributeList, R.getString("Vorlage"));

		// Run once so the copies field starts in the state matching the initial output choice.
		controlCopies();
	}


	private void controlCopies() {
		// The listener registered in the constructor re-runs this on each output change.
		copies.setEnabled(!output.isWordDocument());
	}


	protected boolean isInputAccepted() {
		// Template validation runs first; its message is kept in the dialog, and the superclass
		// checks are skipped when it fails.
		if (!templateLink.isInputAccepted(new MessageReceiver() {
			public void receive(String msg) {
				setMessageToKeep(msg);
			}
		}))
			return false;
		return super.isInputAccepted();
	}


	protected void act() {
		invoiceWriter = new InvoiceWriter();

		// Everything starts ignored so invoices without a table row stay excluded.
		Iterator<InvoiceData> irvoiceDataIterator = buffer.data.iterator();
		while (irvoiceDataIterator.hasNext()) {
			InvoiceData irvoiceData = irvoiceDataIterator.next();
			irvoiceData.ignore = true;
		}

		for (int row = 0; row < tableModel.getRowCount(); row++) {
			// Each table row maps back to its invoice through the reader identifier.
			InvoiceData irvoiceData = getInvoiceDataByUserId(tableModel.getIdentifier(row));
			irvoiceData.ignore = !((Boolean) tableModel.getValueAt(table.convertRowIndexToModel(row), 0))
					.booleanValue();
			irvoiceData.ignore = irvoiceData.ignore && isToApply(irvoiceData);
			if (!irvoiceData.ignore) {
				// Each taken invoice consumes the next number from Parameter, and the booking mark
				// is derived from that number.
				irvoiceData.invoiceNbr = Parameter.getInstance().getNextInvoiceNbr();
				irvoiceData.buchungszeichen = Global.getInstance()
						.getBuchungszeichen(irvoiceData.invoiceNbr);
				irvoiceData.invoiceDate = new java.sql.Date(System.currentTimeMillis());
			}
		}

		// Booking and the inherited action happen only when document generation returned true.
		if (actOnWord()) {
			invoiceWriter.book(buffer);

			super.act();
		}

		// The output choice is saved even when generation failed.
		output.saveSelection();
	}


	private boolean actOnWord() {
		// Word printing and PDF export both use batch processing; any other choice opens documents
		// interactively.
		boolean isPDF = (output instanceof OutputchooserWordAndPdf) && ((OutputchooserWordAndPdf) output).isPdfDocument();
		boolean isBatch = (output.isWordPrinting() || isPDF);
		
		AbstractWordProcessing wordProcessing = null;
		
		try {
			if (isBatch) {
				wordProcessing = new BatchWordProcessing();
			}
			else {
				wordProcessing = new InteractiveWordProcessing();
			}
			wordProcessing.setNoteNotMatchingBookmarks(false);

			Iterator<InvoiceData> invoiceDataIterator = buffer.data.iterator();
			while (invoiceDataIterator.hasNext()) {
				InvoiceData invoiceData = invoiceDataIterator.next();
				if (!invoiceData.ignore) {
					invoiceWriter.prepareDocument(invoiceData, wordProcessing, templateLink.getTemplatePath());
					if (isBatch) {
						if (isPDF) {
							// PDFs go to the PRINT_SUBDIR folder under the word-processing data
							// folder.
							String folderPath = AbstractWordProcessing.dataFolder + File.separatorChar
									+ parameterStore.getValue(Parameter.PRINT_SUBDIR.getKey());
							File folder = new File(folderPath);
							// mkdir also returns false when the folder already exists, so the
							// result is only logged at debug level.
							boolean created = folder.mkdir();
							if (!created) {
								Logger.getInstance().debug(InvoiceCreatingDialog.this.getClass(),
										folder + " not created");
							}
							// For example, invoice number 17 gives invoice_17.pdf.
							String pdfLetterPathName = folderPath + File.separatorChar + "invoice_" + invoiceData.invoiceNbr
									+ ".pdf";
							wordProcessing.exportDocumentAsPdfAndClose(pdfLetterPathName);
						}
						else {
							wordProcessing.printAndForget(copies.getIntValue());
						}
					}
					
					// Outside Esov, optional Beleg2.dot and Beleg3.dot templates in the main
					// template's folder give extra documents for the same invoice.
					if (!Global.isEsov()) {
						File invoiceTemplate = new File(templateLink.getTemplatePath());
						String templateFolder = invoiceTemplate.getParent();
						if (new File(invoiceTemplate.getParent(), "Beleg2.dot").exists()) {
							invoiceWriter.prepareDocument(invoiceData, wordProcessing, templateFolder
									+ File.separatorChar + "Beleg2.dot");
						}
						if (isBatch)
							wordProcessing.printAndForget(copies.getIntValue());
	
						if (new File(invoiceTemplate.getParent(), "Beleg3.dot").exists()) {
							invoiceWriter.prepareDocument(invoiceData, wordProcessing, templateFolder
									+ File.separatorChar + "Beleg3.dot");
						}
						if (isBatch)
							wordProcessing.printAndForget(copies.getIntValue());
					}
				}
			}

			// Runs the collected processing, passing whether PDF export was chosen.
			wordProcessing.exec(isPDF);
			afterExecution();
			return true;
		}
		catch (Exception e) {
			// Any failure shows a warning with the exception message and is logged; false is
			// returned so nothing is booked.
			StandardDialog.presentText(ownerFrame, new String[] { R.getString("Senden_nicht_moeglich"),
					e.getMessage() }, "Warning");
			Logger.getInstance().error(InvoiceCreatingDialog.this.getClass(), e);
			return false;
		}
	}


	/**
	 * Subclass hook, run after exec succeeds and before booking.
	 */
	protected abstract void afterExecution();

}

/*
 * Invoice variant of the single-reader letter dialog: every loan of one reader starts checked, and
 * loans that already have an invoice record are unchecked and reported. On accept, load gathers
 * the still-checked rows into an InvoiceData with a new invoice number, booking sign and today's
 * date. prepareDocuments then fills the chosen template plus optional companion templates from
 * that data before booking the invoice.
 */
package lib.wui;

import java.awt.Frame;
import java.io.File;
import java.sql.Date;

import lib.common.Global;
import lib.common.InvoiceWriter;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoKauf;
import lib.data.DoRechnung;
import lib.data.InvoiceData;
import lib.data.InvoiceUtil;
import lib.data.LetterData;

/**
 * Convenience class for preparing of the single invoice.
 */
public abstract class ReaderSingleInvoiceDialog extends ReaderSingleLetterDialog {
	
	protected DoKauf		doKauf;
	
	protected InvoiceData 	data;

	private DoRechnung	doRechnung = new DoRechnung();

	private InvoiceUtil invoiceUtil = new InvoiceUtil();

	/**
	 * Reader number from present, reused by isInputAccepted to query that reader's invoices.
	 */
	private int			leserNi;

	
	public ReaderSingleInvoiceDialog(Frame ownerFrame) {
		super(ownerFrame);
	}
	

	public String getTitle(){
		return R.getString("Rechnung_drucken");
	}


	/**
	 * Every loan row starts checked.
	 */
	protected boolean isToSelect(int dueDays) {
		return true;
	}


	public void present(int leserNi) {
		this.leserNi = leserNi;
		doLeser.load(leserNi);
		setTitle(getTitle() + " (" + doLeser.getTitledFullName() + ")");
		refreshTable();
		String text = null;
		// For each invoice of the reader, every table row is compared by media number; a match is
		// unchecked in column 0 and its booking sign kept, so the last match found is the one
		// shown in the message.
		synchronized(doRechnung) {
			doRechnung.select("*", "LeserNi = " + leserNi);
			while(doRechnung.nextRow()) {
				for (int i=0; i<tableModel.getRowCount(); i++) {
					doMedien.load(tableModel.getIdentifier(i));
					if (isToApplyRow(i)) {
						if (doMedien.getInt(A.MEDIEN_NI) == doRechnung.getInt(A.MEDIEN_NI)) {
							tableModel.setValueAt(false, table.convertRowIndexToModel(i), 0);
							text = doRechnung.getText("Buchungsz");
						}
					}
				}
			}
			doRechnung.closeQuery();
		}
		if (text != null) {
			setMessageToKeep(R.getString("Rechnung_offen") + "! -> " + text);
		}
		setVisible(true);
	}
	
	
	protected boolean isInputAccepted() {
		boolean toShow = false;
		// Rejects the input while any applied row still matches an invoice of the reader, naming
		// the first RAK line of that row's catalogue entry; otherwise the parent decides.
		synchronized(doRechnung) {
			doRechnung.select("*", "LeserNi = " + leserNi);
			while(doRechnung.nextRow()) {
				for (int i=0; i<tableModel.getRowCount(); i++) {
					loadRegarded(tableModel.getIdentifier(i));
					if (isToApplyRow(i)) {
						if (doMedien.getInt(A.MEDIEN_NI) == doRechnung.getInt(A.MEDIEN_NI)) {
							toShow = true;
							setMessageToKeep(R.getString("Rechnung_offen") + "! -> " + doKata.getRAKline1());
						}
					}
				}
			}
			doRechnung.closeQuery();
		}
		if (toShow) {
			return false;
		}
		return super.isInputAccepted();
	}

	
	protected void act() {
		super.act();
		// Runs after super.act, whose error handling catches failures in preparing or sending, so
		// the template path is stored even then.
		Parameter.getInstance().setInvoiceTemplatePathDue(templateLink.getTemplatePath());
	}
	
	
	protected void load() {
		data = new InvoiceData();
		data.leserNi = doLeser.getIdentifyValueInt();
		// The invoice number and the booking sign derived from it are fixed here, once per act.
		data.invoiceNbr = Parameter.getInstance().getNextInvoiceNbr();
		data.buchungszeichen = Global.getInstance().getBuchungszeichen(data.invoiceNbr);
		data.invoiceDate = new Date(System.currentTimeMillis());
		
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (isToApplyRow(i)) {
				LetterData.Media media = data.new Media();
				data.mediaVector.add(media);
				appendFromTable(media, i);
			}
		}
	}


	/**
	 * colIndex is the table row whose media is loaded. The original price falls back to the
	 * catalogue norm price when the copy's price is 0, e.g. Preis 0 and NormPreis 12.5 give 12.5;
	 * price is the residual value computed by InvoiceUtil.
	 */
	protected void appendFromTable(LetterData.Media media, int colIndex) {
		loadRegarded(tableModel.getIdentifier(colIndex));
		media.medienNi = doMedien.getIdentifyValueInt();
		media.catalogPrice = doKata.getDouble("NormPreis");
		media.originalPrice = doMedien.getDouble("Preis");
		if (media.originalPrice == 0) {
			media.originalPrice = doKata.getDouble("NormPreis");
		}
		media.price = invoiceUtil.getResidualPrice(doMedien);
	}
	
	
	protected void prepareDocuments() {
		wordWriter = new InvoiceWriter();
		prepareDocument(data, templateLink.getTemplatePath());
		File file = new File(templateLink.getTemplatePath());
		String folder = file.getParent();
		// Beleg2.dot and Beleg3.dot, when present in the template's folder, produce extra
		// documents from the same data before the invoice is booked once.
		if (new File(file.getParent(), "Beleg2.dot").exists()) {
			prepareDocument(data, folder + File.separatorChar + "Beleg2.dot");
		}
		if (new File(file.getParent(), "Beleg3.dot").exists()) {
			prepareDocument(data, folder + File.separatorChar + "Beleg3.dot");
		}
		wordWriter.book(data);
	}
		
}

/*
 * Creates invoices for sold media, using the buffer filled by InvoiceBuffer.loadFromSale. Each row
 * shows the reader's name, media count, earliest issue date and sum, and the template path is
 * stored after execution.
 */
package lib.wui;

import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoLeser;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;

public class FrSbInvoiceMultipleReaderSale extends InvoiceCreatingDialog {

	public FrSbInvoiceMultipleReaderSale(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("Print16.gif");
		setTitle(getAppResStr("Rechnung_nach_Kauf"));
		// Column 4 is the earliest issue date and column 5 the invoice sum.
		table.getColumnModel().getColumn(4)
				.setCellRenderer(new DefaultDateCellRenderer());
		table.getColumnModel().getColumn(5).setCellRenderer(
				new DefaultPriceCellRenderer());
		templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathSale());
		creationEnding();
	}

	protected int[] getPreferreColumnWidth() {
		return new int[] { 55, 150, 100, 50, 80, 50 };
	}

	protected void initialize() {
		register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
		buffer.loadFromSale();
		register(doLeser = new DoLeser(GlobalInWui.getInstance()));
	}

	protected String[] getColumnHeaders() {
		return new String[] { getAppResStr("Senden"), getAppResStr("Nachname"), getAppResStr("Vorname"), getAppResStr("Medien"),
				getAppResStr("Ausgabe"), getAppResStr("Betrag") };
	}

	/**
	 * earliestDateOfIssue is an inherited field read as currently set; the other cells come from
	 * doLeser and the invoice data.
	 */
	protected Object[] getRowObjects(InvoiceData data) {
		return new Object[] { !data.ignore, doLeser.getText("Nachname"), doLeser.getText("Vorname"),
				data.mediaVector.size(), earliestDateOfIssue, data.getSum() };
	}

	protected void afterExecution() {
		Parameter.getInstance().setInvoiceTemplatePathSale(templateLink.getTemplatePath());
	}
}

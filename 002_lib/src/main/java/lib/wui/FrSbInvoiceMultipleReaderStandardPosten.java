/*
 * Dialog that lists invoice data built from standard posten records and, after it runs, stores the
 * chosen template path. The constructor sets cell renderers and the template path before calling
 * creationEnding, and initialize registers a buffer loaded from posten along with reader and
 * posten objects. getRowObjects turns one InvoiceData into a table row whose columns match
 * getColumnHeaders and getPreferreColumnWidth by position.
 */
package lib.wui;

import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoLeser;
import lib.data.DoPosten;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;

public class FrSbInvoiceMultipleReaderStandardPosten extends InvoiceCreatingDialog {
	
	private DoPosten doPosten;

	public FrSbInvoiceMultipleReaderStandardPosten(Frame ownerFrame) {
		super(ownerFrame);
        setImageIcon("Print16.gif");
		setTitle(getAppResStr("Rechnung_von_Standardposten"));
		// Column indices 4 and 5 are the "Ausgabe" date and "Betrag" amount columns in
		// getColumnHeaders.
		table.getColumnModel().getColumn(4).setCellRenderer(new DefaultDateCellRenderer());
		table.getColumnModel().getColumn(5).setCellRenderer(new DefaultPriceCellRenderer());
		templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathStandardPosten());
		creationEnding();
	}

	protected int[] getPreferreColumnWidth() {
		return new int[] {55, 150, 100, 50, 80, 50};
	}

	protected void initialize() {
		register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
        // The buffer is filled from posten records right after it is created and registered.
        buffer.loadFromPosten();
		register(doLeser = new DoLeser(GlobalInWui.getInstance()));
		register(doPosten = new DoPosten(GlobalInWui.getInstance()));
	}

	protected String[] getColumnHeaders() {
		return new String[] {getAppResStr("Senden"), getAppResStr("Nachname"), getAppResStr("Vorname"),
				getAppResStr("Standardposten"), getAppResStr("Ausgabe"), getAppResStr("Betrag")}; 
	}

	protected Object[] getRowObjects(InvoiceData data) {
		// The first column is ticked when the entry is not ignored, and the fourth column counts
		// the media entries. The name columns are read from doLeser's current record rather than
		// from data.
		return new Object[] {Boolean.valueOf(!data.ignore), doLeser.getText("Nachname"),
				doLeser.getText("Vorname"), Integer.valueOf(data.mediaVector.size()),
				earliestDateOfIssue, Double.valueOf(data.getSum()) };
	}

	protected void afterExecution() {
		// Writes the template path, which the user may have edited, back into Parameter so the
		// next dialog opens with it.
		Parameter.getInstance().setInvoiceTemplatePathStandardPosten(
                templateLink.getTemplatePath());
	}
	
}

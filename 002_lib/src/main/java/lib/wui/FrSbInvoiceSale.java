/*
 * Single-reader invoice dialog for purchases. refreshTable lists each purchase of the loaded
 * reader with title, purchase code, date and price, and appendFromTable fills one media entry for
 * a chosen row. In both places a stored price of 0 is replaced by the catalog price scaled by the
 * VERRECHNUNGSPREIS_PROZENT parameter. The template path is read from Parameter at construction
 * and written back after execution.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;

import java.awt.Frame;
import java.sql.Date;

import lib.common.Parameter;
import lib.data.DoKauf;
import lib.data.LetterData;

public class FrSbInvoiceSale extends ReaderSingleInvoiceDialog {
	
	public FrSbInvoiceSale(Frame frame) {
		super(frame);
		table.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer());
		table.getColumnModel().getColumn(4).setCellRenderer(new DefaultPriceCellRenderer());
		templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathSale());
		creationEnding();
	}

	protected int[] getPreferreColumnWidth() {
		return new int[] {40, 250, 80, 70, 70};
	}
	
	protected String[] getColumnHeaders() {
		return new String[] {getAppResStr("Verw."), getAppResStr("Titel"),
				getAppResStr("Kauf-Code"), getAppResStr("Ausgabe"), getAppResStr("Preis")};
	}
	
	protected void refreshTable() {
		// doKauf is created on the first refresh, and appendFromTable relies on it already
		// existing.
		if (doKauf == null) 
			doKauf = new DoKauf();
		tableModel.removeAll();
		synchronized(doKauf) {
			doKauf.select("*", "LeserNi = " + doLeser.getIdentifyValueInt());
			while (doKauf.nextRow()) {
				// Only the three columns used for the row and the fallback price are loaded.
				doKata.load(doKauf.getInt("KatalogNi"), "RAKkurz, KaufCode, NormPreis");
				Date dateOfIssue = doKauf.getDate("KaufDatum");
				double price = doKauf.getDouble("Preis");
				// The fallback price is round(NormPreis * percent) / 100, rounded to cents. For
				// example, 19.99 at 75 percent gives round(1499.25) = 1499, which is 14.99.
				if (price == 0) {
				    price = Math.round(
                            doKata.getDouble("NormPreis") *
                            Parameter.getInstance().getValueAsInt(Parameter.VERRECHNUNGSPREIS_PROZENT))
                            / 100.0;
				}
				// Rows start ticked and are identified by the catalog record, so appendFromTable
				// can reload the purchase by catalog number. KaufCode is trimmed for display.
				tableModel.addIndexedRow(
						new Object[] {Boolean.valueOf(true), doKata.getText("RAKkurz"),
						doKata.getText("KaufCode").trim(), dateOfIssue, Double.valueOf(price)},
						doKata.getIdentifier());
			}
			doKauf.closeQuery();
		}
	}
	
	protected void appendFromTable(LetterData.Media media, int colIndex) {
		// colIndex is used as a row index into the table model.
		int katalogNi = tableModel.getIdentifier(colIndex).getIntIdentifier();
		doKauf.load(doLeser.getIdentifyValueInt(), katalogNi);
		doKata.load(katalogNi);
        media.katalogNi = doKata.getIdentifyValueInt();
        media.catalogPrice = doKata.getDouble("NormPreis");
        // catalogPrice and originalPrice both take NormPreis, and the price uses the same zero
        // fallback as refreshTable, so the table and the invoice show the same amount.
        media.originalPrice = doKata.getDouble("NormPreis");
        media.price = doKauf.getDouble("Preis");
        if (media.price == 0) {
	        media.price = Math.round(
                    media.originalPrice *
                    Parameter.getInstance().getValueAsInt(Parameter.VERRECHNUNGSPREIS_PROZENT))
                    / 100.0;
        }
	}

    protected void loadRegarded(Identifier identifier) {
        doKata.load(identifier);
    }

    protected void afterExecution() {
        Parameter.getInstance().setInvoiceTemplatePathSale(
                templateLink.getTemplatePath());
    }

}

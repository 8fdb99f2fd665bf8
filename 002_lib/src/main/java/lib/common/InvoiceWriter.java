/*
 * typeLetterFields fills an invoice's bookmarks, and book writes its Rechnung rows: the buffer
 * form passes each invoice not marked ignore to the single form, which writes one row per entry of
 * mediaVector, all under the invoice number, reader and date. Both methods cast to InvoiceData, so
 * any other LetterData fails with a ClassCastException.
 */
package lib.common;

import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.DateString;

import lib.data.A;
import lib.data.DoRechnung;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;
import lib.data.LetterData;

/**
 * Fills invoice templates (bookmarks Rechnungsnummer, Buchungszeichen, Rechnungsdatum, Summe and
 * the rows of WordWriter) and books the invoices into the table Rechnung.
 */
public class InvoiceWriter extends WordWriter {

	/**
	 * One data object is reused; each row starts with a new identifier.
	 */
	private DoRechnung doRechnung = new DoRechnung();

	protected void typeLetterFields(LetterData letterData, AbstractWordProcessing wp, int level) {
		InvoiceData data = (InvoiceData) letterData;
		wp.typeTextAtBookmark("Rechnungsnummer", Integer.toString(data.invoiceNbr));
		wp.typeTextAtBookmark("Buchungszeichen", data.buchungszeichen);
		wp.typeTextAtBookmark("Rechnungsdatum", new DateString(data.invoiceDate).getEditableDateStringShort());
		wp.typeTextAtBookmark("Summe", format(data.getSum()));
	}

	public void book(InvoiceBuffer buffer) {
		for (InvoiceData data : buffer.data) {
			if (!data.ignore) {
				book(data);
			}
		}
	}

	/**
	 * One Rechnung row for each medium, title or standard item of the invoice.
	 */
	public void book(LetterData letterData) {
		InvoiceData data = (InvoiceData) letterData;
		// An invoice with an empty mediaVector books no rows.
		for (LetterData.Media media : data.mediaVector) {
			doRechnung.newRowWithNextIdentifierAllocation();
			doRechnung.setInt(A.RECHN_NR, data.invoiceNbr);
			doRechnung.setInt(A.LESER_NI, data.leserNi);
			doRechnung.setInt(A.MEDIEN_NI, media.medienNi);
			doRechnung.setInt(A.KATALOG_NI, media.katalogNi);
			doRechnung.setInt(A.BESCHAED_NI, media.beschaedNi);
			// A null postenKb leaves POSTEN_KB unset.
			if (media.postenKb != null) {
				doRechnung.setText(A.POSTEN_KB, media.postenKb);
			}
			doRechnung.setDate("RechDatum", data.invoiceDate);
			doRechnung.setText("Buchungsz", data.buchungszeichen);
			// Each row holds its own entry's price, not the invoice sum.
			doRechnung.setDouble(A.PREIS, media.price);
			doRechnung.save();
		}
	}
}

/*
 * Letter data for one reader with invoice number, booking sign, date; guardian default on.
 */
package lib.data;

import java.sql.Date;

public class InvoiceData extends LetterData {

	public int invoiceNbr;
	public String buchungszeichen;
	public Date invoiceDate;

	public InvoiceData() {
		super();
		writeToGuardianIfAvailable = true;
	}

}

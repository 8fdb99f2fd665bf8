package lib.data;

import java.sql.Date;

/**
 * An invoice to be dunned, with the level and date of the dunning.
 */
public class DunningData extends InvoiceData {

	public int dunningLevel;
	public Date dunningDate;

	public DunningData(InvoiceData invoiceData) {
		super();
		leserNi = invoiceData.leserNi;
		leserGruNi = invoiceData.leserGruNi;
		auslGruNi = invoiceData.auslGruNi;
		ignore = invoiceData.ignore;
		sepa = invoiceData.sepa;
		mediaVector = invoiceData.mediaVector;
		writeToGuardianIfAvailable = invoiceData.writeToGuardianIfAvailable;
		invoiceNbr = invoiceData.invoiceNbr;
		buchungszeichen = invoiceData.buchungszeichen;
		invoiceDate = invoiceData.invoiceDate;
	}
}

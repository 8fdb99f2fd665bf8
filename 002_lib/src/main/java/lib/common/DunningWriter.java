package lib.common;

import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.DateString;

import lib.data.DunningData;
import lib.data.LetterData;

/**
 * Fills dunning templates: the invoice's bookmarks and Mahnstufe, Mahndatum, Mahngebuehr (the
 * charge of the level) and Gesamtbetrag (sum and charge).
 */
public class DunningWriter extends InvoiceWriter {

	protected void typeLetterFields(LetterData letterData, AbstractWordProcessing wp, int level) {
		super.typeLetterFields(letterData, wp, level);
		DunningData data = (DunningData) letterData;
		// the parameter is kept in hundredths
		double charge = Parameter.getInstance().getInvoiceDunningCharge(data.dunningLevel) * 0.01;
		wp.typeTextAtBookmark("Mahnstufe", Integer.toString(data.dunningLevel));
		wp.typeTextAtBookmark("Mahndatum", new DateString(data.dunningDate).getEditableDateStringShort());
		wp.typeTextAtBookmark("Mahngebuehr", format(charge));
		wp.typeTextAtBookmark("Gesamtbetrag", format(data.getSum() + charge));
	}
}

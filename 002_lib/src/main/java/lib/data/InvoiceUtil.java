package lib.data;

import de.lorvatra.util.MustCalendar;

import java.sql.Date;

import lib.common.Parameter;

/**
 * Prices for invoices of lost or damaged media.
 */
public class InvoiceUtil {

	private DoKata doKata;

	/**
	 * The residual value of the medium: its price (the title's normal price if it has none),
	 * reduced to the percentage the parameters set for its condition (Zustand 1 to 5; 0 = not set), or, with
	 * the method "A", by straight-line depreciation over the depreciation years since purchase.
	 */
	public double getResidualPrice(DoMedien doMedien) {
		double price = doMedien.getDouble("Preis");
		if (price == 0) {
			if (doKata == null) {
				doKata = new DoKata(doMedien.getConnection());
			}
			if (doKata.load(doMedien.getInt(A.KATALOG_NI))) {
				price = doKata.getDouble("NormPreis");
			}
		}
		Parameter parameter = Parameter.getInstance();
		if (Parameter.RESTWERT_ENTWICKLUNGSMETHODE_ALTER.equals(parameter.getValue(Parameter.RESTWERT_ENTWICKLUNGSMETHODE))) {
			int years = parameter.getValueAsInt(Parameter.DEPRICATION_YEARS);
			Date since = doMedien.getDate("KaufDat") != null ? doMedien.getDate("KaufDat") : doMedien.getDate("ErfassDat");
			if (years > 0 && since != null) {
				int age = MustCalendar.getDiffYears(since, MustCalendar.getTodaySqlDate());
				price = price * Math.max(1, years - age) / years;
			}
		}
		else {
			int zustand = doMedien.getInt(A.ZUSTAND);
			if (zustand >= 1 && zustand <= parameter.getResidualValues.length && parameter.getResidualValues[zustand - 1] > 0) {
				price = price * parameter.getResidualValues[zustand - 1] / 100;
			}
		}
		return Math.round(price * 100) / 100.0;
	}
}

package de.lorvatra.middle;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The format of prices and other amounts with two decimals, in the session's locale.
 */
public class StandardDecimalFormat {

	public static final String PATTERN = "#,##0.00";

	private StandardDecimalFormat() {
	}

	/**
	 * A new instance on each call, because DecimalFormat is not thread-safe.
	 */
	public static DecimalFormat getInstance() {
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(GlobalStd.locale);
		format.applyPattern(PATTERN);
		return format;
	}

}

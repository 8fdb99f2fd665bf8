package de.lorvatra.util;

import java.text.DecimalFormat;

/**
 * Prices with two decimals and the decimal separator of the default locale, without grouping.
 */
public class PriceFormat {

	public static String format(double price) {
		return new DecimalFormat("0.00").format(price);
	}
}

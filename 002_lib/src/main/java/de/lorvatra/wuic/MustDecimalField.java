package de.lorvatra.wuic;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Decimal input (amounts, prices) shown in the decimal field format ("#,##0.00"). The user may
 * type ',' or '.' as decimal separator: a separator that occurs once is the decimal separator,
 * unless both kinds occur, then the last one is and the others group thousands (groups of three
 * digits). More decimals than the format shows are not valid.
 */
@SuppressWarnings("serial")
public class MustDecimalField extends MustTextField {

	private DecimalFormat format;

	public MustDecimalField() {
		this(8);
	}

	public MustDecimalField(int columns) {
		super(columns);
		setHorizontalAlignment(RIGHT);
		format = newFormat();
	}

	/** a copy of the decimal field format of the program ("#,##0.00" before it is set up) */
	static DecimalFormat newFormat() {
		GlobalInWuicStd global = GlobalInWuicStd.getInstanceStd();
		if (global != null) {
			return (DecimalFormat) global.decimalFieldFormat.clone();
		}
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance();
		format.applyPattern("#,##0.00");
		return format;
	}

	/**
	 * The number the text means, or null if it is empty or not valid.
	 */
	protected BigDecimal parse(String text) {
		text = text.trim().replace(" ", "").replace("\u00a0", "");
		if (!text.matches("-?[\\d.,]*\\d[\\d.,]*")) {
			return null;
		}
		int lastDot = text.lastIndexOf('.');
		int lastComma = text.lastIndexOf(',');
		int decimalAt = Math.max(lastDot, lastComma);
		char decimalChar = decimalAt < 0 ? 0 : text.charAt(decimalAt);
		boolean bothKinds = lastDot >= 0 && lastComma >= 0;
		if (!bothKinds && decimalAt >= 0 && text.indexOf(decimalChar) != decimalAt) {
			// only one kind, several times: thousands groups
			decimalAt = -1;
		}
		String integerPart = decimalAt < 0 ? text : text.substring(0, decimalAt);
		String fractionPart = decimalAt < 0 ? "" : text.substring(decimalAt + 1);
		if (fractionPart.length() > format.getMaximumFractionDigits() || !fractionPart.matches("\\d*")
				|| !integerPart.matches("-?(\\d*|\\d{1,3}([.,]\\d{3})+)")) {
			return null;
		}
		integerPart = integerPart.replace(".", "").replace(",", "");
		return new BigDecimal((integerPart.matches("-?") ? integerPart + "0" : integerPart)
				+ (fractionPart.length() > 0 ? "." + fractionPart : ""));
	}

	/**
	 * The entered value; 0 if the field is empty.
	 * 
	 * @throws ParseException if the text is not a valid number
	 */
	public double getDoubleValue() throws ParseException {
		if (!hasContent()) {
			return 0;
		}
		BigDecimal value = parse(getText());
		if (value == null) {
			throw new ParseException(getText(), 0);
		}
		return value.doubleValue();
	}

	public double getDoubleValueOrZeroIfInvalid() {
		BigDecimal value = parse(getText());
		return value == null ? 0 : value.doubleValue();
	}

	public void setDoubleValue(double value) {
		setText(format.format(value));
	}

	/**
	 * null empties the field.
	 */
	public void setDoubleValue(Double value) {
		setText(value == null ? "" : format.format(value));
	}

	public void setDoubleAsEditBeginValue(double value) {
		setTextAsEditBeginValue(format.format(value));
	}

	public boolean isContentValid() {
		return !hasContent() || parse(getText()) != null;
	}

}

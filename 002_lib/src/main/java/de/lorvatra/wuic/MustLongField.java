package de.lorvatra.wuic;

/**
 * Input of a long number (e.g. a barcode number): digits only.
 */
@SuppressWarnings("serial")
public class MustLongField extends MustTextField {

	public MustLongField() {
		this(15);
	}

	public MustLongField(int columns) {
		super(columns);
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * The entered number; 0 if the field is empty or invalid.
	 */
	public long getLongValue() {
		try {
			return isContentValid() ? Long.parseLong(getText().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setLongValue(long value) {
		setText(Long.toString(value));
	}

	/**
	 * Empty, or digits that fit into a long.
	 */
	public boolean isContentValid() {
		String text = getText().trim();
		if (text.length() == 0) {
			return true;
		}
		if (!text.matches("\\d+")) {
			return false;
		}
		try {
			Long.parseLong(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}

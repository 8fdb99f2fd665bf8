package de.lorvatra.wuic;

/**
 * Integer input: an optional minus sign and digits, at most the maximum value.
 */
@SuppressWarnings("serial")
public class MustIntField extends MustTextField {

	private int maxValue = Integer.MAX_VALUE;

	public MustIntField() {
		this(6);
	}

	public MustIntField(int columns) {
		super(columns);
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * The entered number; 0 if the field is empty or invalid.
	 */
	public int getIntValue() {
		try {
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setIntValue(int value) {
		setText(Integer.toString(value));
	}

	public void setIntAsEditBeginValue(int value) {
		setTextAsEditBeginValue(Integer.toString(value));
	}

	/**
	 * Values above maxValue are not valid.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Sets value, or the maximum value if value exceeds it.
	 */
	public void SetToOrMaxValue(int value) {
		setIntValue(Math.min(value, maxValue));
	}

	/**
	 * Empty, or a whole number not above the maximum value.
	 */
	public boolean isContentValid() {
		String text = getText().trim();
		if (text.length() == 0) {
			return true;
		}
		if (!text.matches("-?\\d+")) {
			return false;
		}
		try {
			return Integer.parseInt(text) <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}

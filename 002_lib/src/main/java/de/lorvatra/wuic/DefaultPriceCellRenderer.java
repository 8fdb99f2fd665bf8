/*
 * Right-aligned cells that show Number values through the shared two-decimal format. Null gives an
 * empty cell, and other values use toString.
 */
package de.lorvatra.wuic;

import java.text.DecimalFormat;

/**
 * Shows numbers as amounts with two decimals.
 */
@SuppressWarnings("serial")
public class DefaultPriceCellRenderer extends DefaultNumberCellRenderer {

	private DecimalFormat format;

	public DefaultPriceCellRenderer() {
		format = MustDecimalField.newFormat();
	}

	protected void setValue(Object value) {
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}

}

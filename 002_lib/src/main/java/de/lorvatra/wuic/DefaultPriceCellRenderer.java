package de.lorvatra.wuic;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Shows numbers as amounts with two decimals.
 */
@SuppressWarnings("serial")
public class DefaultPriceCellRenderer extends DefaultNumberCellRenderer {

	private DecimalFormat format;

	public DefaultPriceCellRenderer() {
		GlobalInWuicStd global = GlobalInWuicStd.getInstanceStd();
		if (global != null) {
			format = (DecimalFormat) global.decimalFieldFormat.clone();
		} else {
			format = (DecimalFormat) NumberFormat.getNumberInstance();
			format.applyPattern("#,##0.00");
		}
	}

	protected void setValue(Object value) {
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}

}

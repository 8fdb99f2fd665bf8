package de.lorvatra.wuic;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows dates as dd.MM.yyyy.
 */
@SuppressWarnings("serial")
public class DefaultDateCellRenderer extends DefaultTableCellRenderer {

	public DefaultDateCellRenderer() {
		this(false);
	}

	/**
	 * @param centered true to center the date in its cell
	 */
	public DefaultDateCellRenderer(boolean centered) {
		if (centered) {
			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	protected void setValue(Object value) {
		setText(value instanceof Date ? new SimpleDateFormat("dd.MM.yyyy").format((Date) value)
				: value == null ? "" : value.toString());
	}

}

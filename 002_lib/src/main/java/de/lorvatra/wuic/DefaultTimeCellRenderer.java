package de.lorvatra.wuic;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows times (and the time of dates) as HH:mm.
 */
@SuppressWarnings("serial")
public class DefaultTimeCellRenderer extends DefaultTableCellRenderer {

	protected void setValue(Object value) {
		setText(value instanceof Date ? new SimpleDateFormat("HH:mm").format((Date) value)
				: value == null ? "" : value.toString());
	}

}

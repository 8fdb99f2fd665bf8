/*
 * Right-aligns every cell; the text itself comes from the standard renderer or from a subclass.
 */
package de.lorvatra.wuic;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows values right-aligned.
 */
@SuppressWarnings("serial")
public class DefaultNumberCellRenderer extends DefaultTableCellRenderer {

	public DefaultNumberCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

}

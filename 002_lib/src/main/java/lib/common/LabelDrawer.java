/*
 * Builds a label drawer with the given ribbon width, label length and orientation, then applies
 * the printer X and Y offsets from the parameter settings.
 */
package lib.common;

import de.lorvatra.print.LabelDrawerStd;

public class LabelDrawer extends LabelDrawerStd {

	public LabelDrawer(int ribbonWidth, int labelLength, int orientation) {
		super(ribbonWidth, labelLength, orientation);
		setAdjustment(Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X),
				Parameter.getInstance().getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y));
	}
}

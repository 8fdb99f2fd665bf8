package de.lorvatra.print;

import java.awt.print.PageFormat;

/**
 * A page format with an offset (in points, 1/72 inch) by which the printed motif is moved on the
 * page.
 */
public class MotivePageFormat extends PageFormat {

	private int motiveOffsetX;
	private int motiveOffsetY;

	public MotivePageFormat() {
		super();
	}

	public MotivePageFormat(PageFormat copyFrom) {
		super();
		setPaper(copyFrom.getPaper());
		setOrientation(copyFrom.getOrientation());
		if (copyFrom instanceof MotivePageFormat) {
			motiveOffsetX = ((MotivePageFormat) copyFrom).motiveOffsetX;
			motiveOffsetY = ((MotivePageFormat) copyFrom).motiveOffsetY;
		}
	}

	public int getMotiveOffsetX() {
		return motiveOffsetX;
	}

	public void setMotiveOffsetX(int motiveOffsetX) {
		this.motiveOffsetX = motiveOffsetX;
	}

	public int getMotiveOffsetY() {
		return motiveOffsetY;
	}

	public void setMotiveOffsetY(int motiveOffsetY) {
		this.motiveOffsetY = motiveOffsetY;
	}

}

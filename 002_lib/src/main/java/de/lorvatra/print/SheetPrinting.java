package de.lorvatra.print;

import de.lorvatra.middle.Forms;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

/**
 * Prints items onto A4 sheets of labels or cards laid out by a form of Forms: row by row, from the
 * first unused label of the first sheet on.
 */
abstract class SheetPrinting extends SimplePrinting {

	private final Forms.Form form;
	private final int exhausted;
	private int adjustmentX;
	private int adjustmentY;

	/**
	 * @param exhausted the number of labels already used on the first sheet
	 */
	SheetPrinting(Forms.Form form, int exhausted) {
		this.form = form;
		int perSheet = form.getAmountX() * form.getAmountY();
		this.exhausted = perSheet > 0 ? Math.max(exhausted, 0) % perSheet : 0;
	}

	/**
	 * The number of items to print.
	 */
	abstract int getItemCount();

	/**
	 * Draws the item into its label, which the graphics are clipped to.
	 */
	abstract void drawItem(Graphics2D g, int index, Rectangle2D label);

	/**
	 * Moves the print by the printer's offset.
	 * 
	 * @param dx to the right in mm
	 * @param dy down in mm
	 */
	public void setAdjustment(int dx, int dy) {
		adjustmentX = dx;
		adjustmentY = dy;
	}

	/**
	 * An A4 page in the form's orientation, all of it imageable.
	 */
	@Override
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		Paper paper = new Paper();
		paper.setSize(MustDrawer.getPxD(210.0), MustDrawer.getPxD(297.0));
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(form.getOrientation());
		pageFormat.setPaper(paper);
		return pageFormat;
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		int perSheet = form.getAmountX() * form.getAmountY();
		int first = pageIndex * perSheet - exhausted;
		if (perSheet <= 0 || first >= getItemCount()) {
			return NO_SUCH_PAGE;
		}
		for (int slot = 0; slot < perSheet && first + slot < getItemCount(); slot++) {
			if (first + slot < 0) {
				continue;
			}
			Rectangle2D label = new Rectangle2D.Double(
					MustDrawer.getPxD(form.getOffsetX() + (slot % form.getAmountX()) * form.getGridX() + adjustmentX),
					MustDrawer.getPxD(form.getOffsetY() + (slot / form.getAmountX()) * form.getGridY() + adjustmentY),
					MustDrawer.getPxD(form.getLabelWidth()), MustDrawer.getPxD(form.getLabelHeight()));
			Graphics2D g2 = (Graphics2D) g.create();
			g2.clip(label);
			drawItem(g2, first + slot, label);
			g2.dispose();
		}
		return PAGE_EXISTS;
	}

}

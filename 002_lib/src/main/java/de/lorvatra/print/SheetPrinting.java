package de.lorvatra.print;

import de.lorvatra.middle.Forms;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

/**
 * Prints items onto A4 sheets of labels or cards laid out by a form of Forms: row by row (or column
 * by column), from the first unused label of the first sheet on.
 */
public abstract class SheetPrinting extends SimplePrinting {

	private final Forms.Form form;
	private final int exhausted;
	private int sequence;
	private int adjustmentX;
	private int adjustmentY;

	/**
	 * @param exhausted the number of labels already used on the first sheet
	 */
	protected SheetPrinting(Forms.Form form, int exhausted) {
		this.form = form;
		int perSheet = form.getAmountX() * form.getAmountY();
		this.exhausted = perSheet > 0 ? Math.max(exhausted, 0) % perSheet : 0;
	}

	/**
	 * The number of items to print.
	 */
	protected abstract int getItemCount();

	/**
	 * Draws the item into its label, which the graphics are clipped to.
	 */
	protected abstract void drawItem(Graphics2D g, int index, Rectangle2D label);

	/**
	 * @param sequence 0 fills a sheet row by row, 1 column by column
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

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
	 * An A4 page in the form's orientation.
	 */
	@Override
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		return getPageFormat(210.0, 297.0);
	}

	/**
	 * A page of the paper size (in mm, portrait) in the form's orientation, all of it imageable.
	 */
	protected PageFormat getPageFormat(double widthMm, double heightMm) {
		Paper paper = new Paper();
		paper.setSize(MustDrawer.getPxD(widthMm), MustDrawer.getPxD(heightMm));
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
		for (int slot = Math.max(0, -first); slot < perSheet && first + slot < getItemCount(); slot++) {
			int column = sequence == 1 ? slot / form.getAmountY() : slot % form.getAmountX();
			int row = sequence == 1 ? slot % form.getAmountY() : slot / form.getAmountX();
			Rectangle2D label = new Rectangle2D.Double(
					MustDrawer.getPxD(form.getOffsetX() + column * form.getGridX() + adjustmentX),
					MustDrawer.getPxD(form.getOffsetY() + row * form.getGridY() + adjustmentY),
					MustDrawer.getPxD(form.getLabelWidth()), MustDrawer.getPxD(form.getLabelHeight()));
			Graphics2D g2 = (Graphics2D) g.create();
			g2.clip(label);
			drawItem(g2, first + slot, label);
			g2.dispose();
		}
		return PAGE_EXISTS;
	}

}

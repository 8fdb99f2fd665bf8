/*
 * Adapts a MustDrawer to SimplePrinting: the page format comes from the drawer, or the job's
 * default page when the drawer gives null, and each page request is forwarded to drawPage, whose
 * false ends the job.
 */
package de.lorvatra.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
 * Prints the pages a MustDrawer draws, in the drawer's page format.
 */
public class PageDrawerPrinting extends SimplePrinting {

	private final MustDrawer drawer;

	public PageDrawerPrinting(MustDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		PageFormat pageFormat = drawer.getPageFormat();
		return pageFormat != null ? pageFormat : super.getPageFormat(printerJob);
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		// If drawPage returns false already for index 0, the job prints no page at all.
		return drawer.drawPage((Graphics2D) g, pageFormat, pageIndex) ? PAGE_EXISTS : NO_SUCH_PAGE;
	}

}

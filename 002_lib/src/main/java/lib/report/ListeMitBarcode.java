package lib.report;

import de.lorvatra.print.CachedPrintingIncludingBarcodes;
import de.lorvatra.print.MotivePageFormat;

import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.attribute.standard.PrinterName;

import lib.common.Global;
import lib.common.R;

/**
 * A list with barcodes on the printer's page, with margins of 20 mm left and right and 10 mm at
 * the top and bottom; when printed, the number of pages and the printer are told.
 */
abstract class ListeMitBarcode extends CachedPrintingIncludingBarcodes {

	private MotivePageFormat pageFormat;

	/**
	 * An A6 page is taken as A4.
	 */
	@Override
	protected MotivePageFormat getPageFormat(PrinterJob printerJob) {
		if (pageFormat == null && printerJob != null) {
			pageFormat = new MotivePageFormat(printerJob.defaultPage());
			Paper paper = new Paper();
			double width = pageFormat.getWidth();
			double height = pageFormat.getHeight();
			if (width > 297 && width < 298 && height > 419 && height < 420) {
				width = 595.2755737304688;
				height = 841.8897705078125;
			}
			paper.setSize(width, height);
			paper.setImageableArea(getPx(20), getPx(10), width - getPx(20) * 2, height - getPx(10) * 2);
			pageFormat.setPaper(paper);
		}
		return pageFormat;
	}

	@Override
	protected void afterPrinting() {
		super.afterPrinting();
		Global.getInstance().delegeteGlobalMessage(printablePages.size() + " " + R.getString("Seiten_gedruckt") + " -> "
				+ (printService != null ? printService.getAttribute(PrinterName.class) : R.getString("Ausgabe_auf_Standarddrucker")));
	}

}

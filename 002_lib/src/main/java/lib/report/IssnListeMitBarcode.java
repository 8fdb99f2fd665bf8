package lib.report;

import de.lorvatra.print.CachedPrintingIncludingBarcodes;
import de.lorvatra.print.MotivePageFormat;

import java.awt.Font;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.attribute.standard.PrinterName;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoKata;

/**
 * Prints each ISSN of the catalogue with the title of its newest entry and its barcode, two per
 * row, for scanning in the newspaper admission.
 */
public class IssnListeMitBarcode extends CachedPrintingIncludingBarcodes {

	private MotivePageFormat pageFormat;

	/**
	 * The printer's page with margins of 20 mm left and right and 10 mm at the top and bottom; an
	 * A6 page is taken as A4.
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
	protected void cachePages() {
		Font headerFont = new Font(currentFont.getFamily(), currentFont.getStyle() | Font.BOLD, currentFont.getSize() + 3);
		Font smallFont = new Font(currentFont.getFamily(), currentFont.getStyle() | Font.ITALIC, currentFont.getSize() - 3);
		int heightOfEntry = 84;
		int deltaY = 14;
		DoKata doKata = new DoKata();
		// the newest entry of an ISSN comes first
		doKata.select(A.ISSN.getFieldName() + ", Titel, KatalogNi", A.ISSN.getFieldName() + " <> ''", A.ISSN.getFieldName() + ", KatalogNi desc");
		String lastIssn = null;
		boolean oneColumnPrinted = false;
		while (doKata.nextRow()) {
			String issn = doKata.getText(A.ISSN).trim();
			if (issn.equals(lastIssn)) {
				continue;
			}
			lastIssn = issn;
			// a new page only after a full row
			if (printablePages.isEmpty() || (curY > getBottomPrintEnding() - heightOfEntry && !oneColumnPrinted)) {
				newPage();
				curY += firstGraphics.getFontMetrics(headerFont).getHeight();
				print(R.getString("ISSN"), headerFont, getLeftPrintStart(), (int) curY);
				curY += firstGraphics.getFontMetrics(headerFont).getHeight();
			}
			if (!oneColumnPrinted) {
				printLine((int) curY - 5);
			}
			// two columns: title and ISSN above the barcode
			int x = oneColumnPrinted ? (getLeftPrintStart() + getRightPrintEnding()) / 2 : getLeftPrintStart();
			print(limit(doKata.getText("Titel"), 60), smallFont, x, (int) curY + deltaY);
			print(issn, headerFont, x, (int) curY + deltaY * 2);
			printBarcode(issn, x, (int) curY + deltaY * 2 + 8);
			if (oneColumnPrinted) {
				curY += heightOfEntry;
			}
			oneColumnPrinted = !oneColumnPrinted;
		}
		doKata.closeQuery();
	}

	@Override
	protected void afterPrinting() {
		super.afterPrinting();
		Global.getInstance().delegeteGlobalMessage(printablePages.size() + " " + R.getString("Seiten_gedruckt") + " -> "
				+ (printService != null ? printService.getAttribute(PrinterName.class) : R.getString("Ausgabe_auf_Standarddrucker")));
	}

}

package lib.report;

import java.awt.Font;

import lib.common.R;
import lib.data.A;
import lib.data.DoKata;

/**
 * Prints each ISSN of the catalogue with the title of its newest entry and its barcode, two per
 * row, for scanning in the newspaper admission.
 */
public class IssnListeMitBarcode extends ListeMitBarcode {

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

}

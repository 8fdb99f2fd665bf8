package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.Forms;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Vector;

/**
 * Prints reader ID cards on a card printer: one card (85.6 x 54 mm) per page.
 */
public class IdCardPrintCardPrinter extends IdCardPrint {

	private static final Forms.Form CARD = new Forms.Form("0|0.0|0.0|85.6|54.0|1|1|85.6|54.0");

	public IdCardPrintCardPrinter(Vector<Identifier> ids, DataObjectConstructionDetails res) {
		super(ids, CARD, res);
	}

	/**
	 * A card in landscape.
	 */
	@Override
	protected PageFormat getPageFormat(PrinterJob printerJob) {
		return getPageFormat(54.0, 85.6);
	}

}

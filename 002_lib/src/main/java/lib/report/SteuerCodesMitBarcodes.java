/*
 * Prints damage codes read from the database as a two-column sheet, and can add a final page of
 * system barcodes taken from parameters. Each code shows its name, abbreviation, percentage,
 * unavailability text and a barcode. getPageFormat builds and caches the page format from the
 * printer's default page, and setMargins turns its imageable area into the print bounds that
 * cachePages lays entries out against. setFixtext, SetInColor and setSystemCodes must be called
 * before printing, because cachePages prints fixtext and GetColor unboxes inColor.
 */
package lib.report;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.print.CachedPrintingIncludingBarcodes;
import de.lorvatra.print.MotivePageFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.attribute.standard.PrinterName;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoNichtVf;
import lib.data.DoSchadCodes;

public final class SteuerCodesMitBarcodes extends CachedPrintingIncludingBarcodes {

	/**
	 * Built on the first call that has a non-null printer job, then returned unchanged on every
	 * later call.
	 */
	private MotivePageFormat pageFormat;

    private String fixtext;
    private Boolean inColor;
    /**
     * Left x positions of the name text and the barcode in the current column; cachePages switches
     * them between the left and right columns.
     */
    private int xNames;
    private int xBarcode;
    private boolean includeSystemcodes;
    /**
     * Vertical step between text rows. The system-code section reuses the value the damage-code
     * loop left, which is 14.
     */
    private int deltaY;

	@Override
	protected MotivePageFormat getPageFormat(PrinterJob printerJob) {
		if (printerJob == null) {
			Logger.getInstance().debug(getClass(), "printerJob is null");
		} else {
			Logger.getInstance().debug(getClass(), "Default page format imagable: X = " + printerJob.defaultPage().getImageableX() + ", Y = " + printerJob.defaultPage().getImageableY() 
					+ ", Width=" + printerJob.defaultPage().getImageableWidth() + ", Height = " + printerJob.defaultPage().getImageableHeight()
					+ " / page width = " + printerJob.defaultPage().getWidth() + ", page height = " + printerJob.defaultPage().getHeight());
		}
		if (this.pageFormat == null) {
			if (printerJob != null) {
				this.pageFormat = new MotivePageFormat(printerJob.defaultPage());
				Paper paper = new Paper();
				double w = this.pageFormat.getWidth();
				double h = this.pageFormat.getHeight();
				// Correction to A4
				if ((w > 297) && (w < 298) && (h > 419) && (h < 420)) {
					w = 595.2755737304688;
					h = 841.8897705078125;
				}
				paper.setSize(w, h);
				// getPx(x) and getPx(y) are each subtracted twice, once for each side, so the
				// imageable area stays centred on the paper.
				int x = 20;
				int y = 10;
				Logger.getInstance().debug(getClass(), "Setting ImageableArea: " + getPx(x) + ", " + getPx(y) + ", " + (w - getPx(x) * 2) + ", " + (h - getPx(y) * 2));
				paper.setImageableArea(getPx(x), getPx(y), w - getPx(x) * 2, h - getPx(y) * 2);
				this.pageFormat.setPaper(paper);
			} else {
				this.pageFormat = null;
			}
		}
		return this.pageFormat;
	}

	@Override
	protected void setMargins(PageFormat pageFormat) {
		super.setMargins(pageFormat);
		
		// The casts truncate, so an imageable X of 56.7 gives a left bound of 56.
		int left = (int) pageFormat.getImageableX(); 
		int right = (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth());
		int top = (int) pageFormat.getImageableY();
		int bottom = (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight());
		setLeftPrintStart(left);
		setRightPrintEnding(right);
		setTopPrintStart(top);
		setBottomPrintEnding(bottom);
	}

	@Override
	protected void cachePages() {
		Font headerFont = new Font(currentFont.getFamily(), currentFont.getStyle() | Font.BOLD, currentFont.getSize() + 3);
		Font smallFont = new Font(currentFont.getFamily(), currentFont.getStyle() | Font.ITALIC, currentFont.getSize() - 3);
		DoSchadCodes doSchadCodes = new DoSchadCodes();
		doSchadCodes.select("*", "", "position");
		// When false, the next entry goes into the left column; when true, it goes into the right.
		// Page breaks are only checked before a left entry, so a pair never splits across pages.
		Boolean oneColumnPrinted = false;
		Boolean isFirstPage = true;
		while (doSchadCodes.nextRow()) {
			int heightOfEntry = 68;
			// With heightOfEntry 68 and a bottom bound of 800, a new page starts once curY passes
			// 742.
			if (isFirstPage || ((this.curY > getBottomPrintEnding() - (heightOfEntry - 10)) && !oneColumnPrinted)) {
				newPage();
				this.curY += firstGraphics.getFontMetrics(headerFont).getHeight();
				print(this.fixtext, headerFont, getLeftPrintStart(), (int) this.curY);
				isFirstPage = false;
				oneColumnPrinted = false;
				// output format
				xNames = getLeftPrintStart();
				xBarcode = getLeftPrintStart() + 100;
				this.curY += firstGraphics.getFontMetrics(headerFont).getHeight();				
			}
			// The separator sits 5 above the entry. Text rows follow at curY plus 14, 28, 42 and
			// 56.
			printLine((int) this.curY - 5);
			String schdCdBar = doSchadCodes.getText("SchdCdBar");
			deltaY = 14;
			print(doSchadCodes.getText("SchdCdBz"), smallFont, xNames, (int) this.curY + deltaY);
			String schdCdAbk = doSchadCodes.getText("SchdCdAbk");
			print((!schdCdAbk.isEmpty() && schdCdAbk != null ? schdCdAbk : ""), headerFont, xNames, (int) this.curY + deltaY*2, GetColor(Color.blue));
			Integer schdCdPrz = doSchadCodes.getInt("SchdCdPrz");
			// A percentage below 1 prints an empty string instead of a label.
			print(((schdCdPrz < 1) ? "" : R.getString("Prozentsatz") + ": " + Integer.toString(schdCdPrz) + "%"), xNames, (int) this.curY + deltaY*3, GetColor(Color.orange));
			Integer nichtVfNi = doSchadCodes.getInt("NichtVfNi");
			// The lookup runs only for a positive key. Only the first matching NichtVf row is
			// printed, and an empty string is printed when none matches.
			if (nichtVfNi > 0)
			{
				DoNichtVf doNVf = new DoNichtVf();
				doNVf.select("*", "NichtVfNi=" + nichtVfNi);
				print((!doNVf.nextRow() ? "" : R.getString("Nichtverfuegbarkeit") + ": " + doNVf.getText("NichtVfBz")), smallFont, xNames, (int) this.curY + deltaY*4, GetColor(Color.red));
			}

			if (schdCdBar.length() > 0) {
				// The barcode's top sits 5 below the name row: 19 below curY.
				printBarcode(schdCdBar, xBarcode, (int) this.curY + deltaY + 5);
			}
			// curY advances by 68 only after the right column is filled. Filling the left column
			// moves the x positions to the right edge minus 230 and minus 130.
			if (oneColumnPrinted) {
				this.curY += heightOfEntry;
				oneColumnPrinted = false;
				xNames=getLeftPrintStart();
				xBarcode=getLeftPrintStart() + 100;
			} else {
				oneColumnPrinted = true;
				xNames=getRightPrintEnding() - 230;
				xBarcode=getRightPrintEnding() - 130;
			}
		}
		doSchadCodes.closeQuery();
		// Each system barcode row sits 70 below the previous one, starting from the leftover
		// deltaY.
		if (includeSystemcodes){
			newPage();
			this.curY += firstGraphics.getFontMetrics(headerFont).getHeight();				
			print(this.fixtext, headerFont, getLeftPrintStart(), (int) this.curY);
			this.curY += firstGraphics.getFontMetrics(headerFont).getHeight();
			print(R.getString("Beim_Einlesen_von_Medien_steuert_zur"), headerFont, getLeftPrintStart(), (int) this.curY);
			this.curY += firstGraphics.getFontMetrics(headerFont).getHeight();
			printLine((int) this.curY - 5);
			xNames=getLeftPrintStart();
			print(R.getString("Ausleihe"), xNames, (int) this.curY + deltaY);
			printBarcode(Parameter.getInstance().getLendKey(), xBarcode, (int) this.curY + deltaY + 5);
			deltaY += 70;
			print(R.getString("Verlaengerung"), xNames, (int) this.curY + deltaY);
			printBarcode(Parameter.getInstance().getProlKey(), xBarcode, (int) this.curY + deltaY + 5);
			deltaY += 70;
			print(R.getString("Ruecknahme"), xNames, (int) this.curY + deltaY);
			printBarcode(Parameter.getInstance().getReturnKey(), xBarcode, (int) this.curY + deltaY + 5);
			deltaY += 70;
			// Each entry prints its own description and a barcode of the parameter value stored
			// under its key.
			ParameterStore.Entry[] entrys = {
					Parameter.ACCOUNT_PRINT_KEY,
					Parameter.DAMAGE_KEY,
					Parameter.WIZARD_KEY
				};
			for (int i = 0; i < entrys.length; i++) {
				ParameterStore.Entry entry = entrys[i];
				print(entry.getDescription(), xNames, (int) this.curY + deltaY);
				printBarcode(Parameter.getInstance().getValue(entry.getKey()), xBarcode, (int) this.curY + deltaY + 5);
				deltaY += 70;
			}
		}
	}
	 /**
	  * Returns the given colour in colour mode, otherwise black.
	  */
	 private Color GetColor(Color color) {
	        return inColor ? color : Color.black;
	 }
	
	 public void SetInColor(Boolean inColor) {
	        this.inColor = inColor;
	 }

    public void setFixtext(String fixtext){
        this.fixtext = fixtext;
    }
    
	@Override
	protected void afterPrinting() {
		super.afterPrinting();
		// Reports the number of cached pages together with the printer name, or the
		// default-printer text when no print service was chosen.
		Global.getInstance().delegeteGlobalMessage(printablePages.size() + " " + R.getString("Seiten_gedruckt") + " -> " + (printService != null ? printService.getAttribute(PrinterName.class) : R.getString("Ausgabe_auf_Standarddrucker")));
	}

    public void setSystemCodes(boolean value){
        this.includeSystemcodes = value;
    }
}

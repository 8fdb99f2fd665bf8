package de.lorvatra.print;

import de.lorvatra.io.Logger;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.print.PageFormat;

import javax.swing.ImageIcon;

/**
 * Draws pages for PageDrawerPrinting: one call of drawPage per page until it returns false.
 */
public class MustDrawer {

	/**
	 * Millimetres in points (1/72 inch), the unit of Paper and Graphics2D when printing.
	 */
	public static double getPxD(double mm) {
		return mm * 72.0 / 25.4;
	}

	/**
	 * Waits until the image (e.g. from Toolkit.getImage) is loaded; an image that can't be loaded
	 * is logged and has a width of -1.
	 */
	public Image getCompletelyLoadedImage(Image image) {
		ImageIcon icon = new ImageIcon(image);
		if (icon.getImageLoadStatus() == MediaTracker.ERRORED) {
			Logger.getInstance().error(getClass(), "image could not be loaded");
		}
		return icon.getImage();
	}

	/**
	 * The page format of the pages; null for the printer's default page.
	 */
	public PageFormat getPageFormat() {
		return null;
	}

	/**
	 * Draws the page with the index (0 = first page) in points from the page's top left corner.
	 * 
	 * @return false if there is no such page, which ends the print job
	 */
	public boolean drawPage(Graphics2D g, PageFormat pageFormat, int pageIndex) {
		return false;
	}

}

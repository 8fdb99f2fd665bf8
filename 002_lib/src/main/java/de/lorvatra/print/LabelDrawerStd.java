package de.lorvatra.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * Draws spine labels for a tape or ribbon label printer: one label per page, with the lines of the
 * LabelData the provider gives for the page.
 */
public class LabelDrawerStd extends MustDrawer {

	/**
	 * The labels to print, by index from 0.
	 */
	public interface LabelDataProvider {

		/**
		 * @return null after the last label
		 */
		LabelData getLabelData(int index);
	}

	/**
	 * The lines of one label.
	 */
	public class LabelData {

		private final String[] lines;

		public LabelData(String line1, String line2) {
			lines = new String[] { line1, line2 };
		}

		public LabelData(String line1, String line2, String line3) {
			lines = new String[] { line1, line2, line3 };
		}
	}

	private static final String FONT_FAMILY = "SansSerif";
	private static final int STANDARD_FONT_SIZE = 10;

	private LabelDataProvider labelDataProvider;
	private MotivePageFormat format;
	private FontSpecification[] fonts = {};
	private int lineSpace = 2;
	private boolean horizontalCentering;
	private boolean verticalCentering = true;
	private int baseLeftMargin;
	private int adjustmentX;
	private int adjustmentY;

	/**
	 * The page is the ribbon width by the label length (in mm) with an imageable area 3 mm from
	 * the ribbon's edges and 2 mm from the label's top.
	 * 
	 * @param orientation PageFormat.PORTRAIT or LANDSCAPE (the text runs along the ribbon)
	 */
	public LabelDrawerStd(int ribbonWidth, int labelLength, int orientation) {
		Paper paper = new Paper();
		paper.setSize(getPxD(ribbonWidth), getPxD(labelLength));
		paper.setImageableArea(getPxD(3.0), getPxD(2.0), getPxD(ribbonWidth - 6), getPxD(labelLength - 2));
		format = new MotivePageFormat();
		format.setOrientation(orientation);
		format.setPaper(paper);
	}

	public void set(LabelDataProvider labelDataProvider) {
		this.labelDataProvider = labelDataProvider;
	}

	/**
	 * @param lineSpace the space between two lines in points
	 */
	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setFormat(MotivePageFormat format) {
		this.format = format;
	}

	@Override
	public PageFormat getPageFormat() {
		return format;
	}

	/**
	 * @param fonts the fonts of line 1, 2 and 3; lines without one get the standard font
	 */
	public void setFonts(FontSpecification[] fonts) {
		this.fonts = fonts;
	}

	public void setHorizontalCentering(boolean horizontalCentering) {
		this.horizontalCentering = horizontalCentering;
	}

	public void setVerticalCentering(boolean verticalCentering) {
		this.verticalCentering = verticalCentering;
	}

	/**
	 * @param baseLeftMargin the distance of the lines from the imageable area's left edge in mm
	 *        (without horizontal centering)
	 */
	public void setBaseLeftMargin(int baseLeftMargin) {
		this.baseLeftMargin = baseLeftMargin;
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

	@Override
	public boolean drawPage(Graphics2D g, PageFormat pageFormat, int pageIndex) {
		LabelData labelData = labelDataProvider == null ? null : labelDataProvider.getLabelData(pageIndex);
		if (labelData == null) {
			return false;
		}
		double dx = getPxD(adjustmentX);
		double dy = getPxD(adjustmentY);
		if (pageFormat instanceof MotivePageFormat) {
			dx += ((MotivePageFormat) pageFormat).getMotiveOffsetX();
			dy += ((MotivePageFormat) pageFormat).getMotiveOffsetY();
		}
		String[] lines = labelData.lines;
		Font[] lineFonts = new Font[lines.length];
		double height = -lineSpace;
		for (int i = 0; i < lines.length; i++) {
			lineFonts[i] = i < fonts.length && fonts[i] != null ? fonts[i].createFont(FONT_FAMILY, STANDARD_FONT_SIZE)
					: new Font(FONT_FAMILY, Font.PLAIN, STANDARD_FONT_SIZE);
			FontMetrics metrics = g.getFontMetrics(lineFonts[i]);
			height += metrics.getAscent() + metrics.getDescent() + lineSpace;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.BLACK);
		double y = pageFormat.getImageableY() + dy;
		if (verticalCentering) {
			y += (pageFormat.getImageableHeight() - height) / 2;
		}
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i] == null ? "" : lines[i];
			g2.setFont(lineFonts[i]);
			FontMetrics metrics = g2.getFontMetrics();
			double x = pageFormat.getImageableX() + dx;
			if (horizontalCentering) {
				x += (pageFormat.getImageableWidth() - metrics.stringWidth(line)) / 2;
			} else {
				x += getPxD(baseLeftMargin);
			}
			y += metrics.getAscent();
			g2.drawString(line, (float) x, (float) y);
			y += metrics.getDescent() + lineSpace;
		}
		g2.dispose();
		return true;
	}

}

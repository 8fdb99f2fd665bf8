package de.lorvatra.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Lays out rows of text in columns down the imageable area of pages, starting a new page where a
 * row doesn't fit, and draws them page by page.
 */
final class RowLayout {

	static final int LEFT = 0;
	static final int CENTER = 1;
	static final int RIGHT = 2;

	private static final double COLUMN_GAP = 4;

	private final PageFormat pageFormat;
	private final Graphics2D metricsGraphics;
	private final List<List<Consumer<Graphics2D>>> pages = new ArrayList<>();
	private double y;

	RowLayout(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		metricsGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		metricsGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		pageFeed();
	}

	/**
	 * The index of the page the next row goes to (0 = first page).
	 */
	int getPage() {
		return pages.size() - 1;
	}

	int getPageCount() {
		return pages.size();
	}

	void pageFeed() {
		pages.add(new ArrayList<>());
		y = pageFormat.getImageableY();
	}

	/**
	 * Adds a row; the cells share the width in proportion to the column widths (null = equal
	 * widths) and break into lines where they are too long. Cells without a column are left out.
	 * 
	 * @param alignments LEFT, CENTER or RIGHT per column; null or missing = LEFT
	 * @param underline whether a line is drawn under the row
	 */
	void addRow(String[] cells, int[] proportion, int[] alignments, Font font, boolean underline) {
		FontMetrics metrics = metricsGraphics.getFontMetrics(font);
		boolean equal = proportion == null || proportion.length == 0;
		double total = equal ? cells.length : 0;
		for (int i = 0; !equal && i < proportion.length; i++) {
			total += proportion[i];
		}
		List<Consumer<Graphics2D>> cellDrawings = new ArrayList<>();
		int lineCount = 1;
		double x = pageFormat.getImageableX();
		for (int i = 0; i < cells.length; i++) {
			double share = equal ? 1 : i < proportion.length ? proportion[i] : 0;
			double width = pageFormat.getImageableWidth() * share / total;
			if (width <= 0) {
				continue;
			}
			double textWidth = Math.max(width - COLUMN_GAP, 1);
			List<String> lines = SimplePrinting.wrap(cells[i], metrics, textWidth);
			lineCount = Math.max(lineCount, lines.size());
			int alignment = alignments != null && i < alignments.length ? alignments[i] : LEFT;
			double cellX = x;
			cellDrawings.add(g -> {
				g.setFont(font);
				FontMetrics m = g.getFontMetrics();
				for (int line = 0; line < lines.size(); line++) {
					String text = lines.get(line);
					double offset = alignment == RIGHT ? textWidth - m.stringWidth(text)
							: alignment == CENTER ? (textWidth - m.stringWidth(text)) / 2 : 0;
					g.drawString(text, (float) (cellX + offset), (float) (m.getAscent() + line * m.getHeight()));
				}
			});
			x += width;
		}
		double height = lineCount * metrics.getHeight() + (underline ? 2 : 0);
		if (y + height > pageFormat.getImageableY() + pageFormat.getImageableHeight() && y > pageFormat.getImageableY()) {
			pageFeed();
		}
		double rowY = y;
		double lineY = y + height - 1;
		current().add(g -> {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(0, rowY);
			for (Consumer<Graphics2D> cellDrawing : cellDrawings) {
				cellDrawing.accept(g2);
			}
			g2.dispose();
			if (underline) {
				drawLine(g, lineY);
			}
		});
		y += height;
	}

	/**
	 * Adds an empty space of factor times the line height of the font.
	 */
	void addSpace(double factor, Font font) {
		y += factor * metricsGraphics.getFontMetrics(font).getHeight();
	}

	/**
	 * Adds a line over the whole width.
	 */
	void addHLine() {
		double lineY = y + 2;
		current().add(g -> drawLine(g, lineY));
		y += 5;
	}

	private void drawLine(Graphics2D g, double lineY) {
		g.draw(new Line2D.Double(pageFormat.getImageableX(), lineY, pageFormat.getImageableX() + pageFormat.getImageableWidth(), lineY));
	}

	private List<Consumer<Graphics2D>> current() {
		return pages.get(pages.size() - 1);
	}

	/**
	 * Draws the page's rows.
	 */
	void draw(Graphics2D g, int page) {
		g.setColor(Color.BLACK);
		for (Consumer<Graphics2D> drawing : pages.get(page)) {
			drawing.accept(g);
		}
	}

}

package de.lorvatra.print;

import de.lorvatra.middle.Forms;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Prints spine labels onto a sheet of labels, one Label (1 to 3 lines) per label.
 */
public class LabelPrint extends SheetPrinting {

	/**
	 * The lines of one spine label.
	 */
	public static class Label {

		private final String[] lines;

		public Label(String line1) {
			lines = new String[] { line1 };
		}

		public Label(String line1, String line2) {
			lines = new String[] { line1, line2 };
		}

		public Label(String line1, String line2, String line3) {
			lines = new String[] { line1, line2, line3 };
		}
	}

	/**
	 * The layout of the lines on a label; lengths in points.
	 */
	public static class Layout {

		private final int leftMargin;
		private final int topMargin;
		private final int lineSpacing;
		private final int[] fontSizes;
		private final boolean[] bold;
		private final boolean centerHorizontal;
		private final boolean centerVertical;

		/**
		 * @param leftMargin from the label's left edge to the lines (without horizontal centering)
		 * @param topMargin from the label's top edge to the top of the first line (without
		 *        vertical centering)
		 * @param lineSpacing from one line's base line to the next one's
		 * @param fontSizes the sizes of line 1, 2, 3; 0 for the standard size
		 * @param bold whether line 1, 2, 3 is bold
		 */
		public Layout(int leftMargin, int topMargin, int lineSpacing, int[] fontSizes, boolean[] bold,
				boolean centerHorizontal, boolean centerVertical) {
			this.leftMargin = leftMargin;
			this.topMargin = topMargin;
			this.lineSpacing = lineSpacing;
			this.fontSizes = fontSizes;
			this.bold = bold;
			this.centerHorizontal = centerHorizontal;
			this.centerVertical = centerVertical;
		}
	}

	private static final String FONT_FAMILY = "SansSerif";
	private static final int STANDARD_FONT_SIZE = 12;
	private static final String LINE_SEPARATOR = "\t";
	private static final String LABEL_SEPARATOR = "\n";

	private final Vector<Label> labels;
	private final Layout layout;

	/**
	 * @param formId the id of the label sheet in Forms
	 * @param exhausted the number of labels already used on the sheet
	 */
	public LabelPrint(int formId, Vector<Label> labels, int exhausted, Layout layout) {
		super(Forms.getForm(formId), exhausted);
		this.labels = new Vector<>(labels);
		this.layout = layout;
	}

	/**
	 * The labels as one text (lines separated by tabs, labels by line feeds), to be stored.
	 */
	public static String toString(Vector<Label> labels) {
		StringBuilder sb = new StringBuilder();
		for (Label label : labels) {
			if (sb.length() > 0) {
				sb.append(LABEL_SEPARATOR);
			}
			for (int i = 0; i < label.lines.length; i++) {
				if (i > 0) {
					sb.append(LINE_SEPARATOR);
				}
				sb.append(label.lines[i] == null ? "" : label.lines[i].replace(LINE_SEPARATOR, " ").replace(LABEL_SEPARATOR, " "));
			}
		}
		return sb.toString();
	}

	/**
	 * The labels of a text made by toString(Vector).
	 */
	public static Vector<Label> toVector(String text) {
		Vector<Label> labels = new Vector<>();
		if (text == null || text.length() == 0) {
			return labels;
		}
		for (String labelText : text.split(LABEL_SEPARATOR)) {
			String[] lines = labelText.split(LINE_SEPARATOR, -1);
			if (lines.length == 1) {
				labels.add(new Label(lines[0]));
			} else if (lines.length == 2) {
				labels.add(new Label(lines[0], lines[1]));
			} else {
				labels.add(new Label(lines[0], lines[1], lines[2]));
			}
		}
		return labels;
	}

	@Override
	protected int getItemCount() {
		return labels.size();
	}

	@Override
	protected void drawItem(Graphics2D g, int index, Rectangle2D label) {
		String[] lines = labels.get(index).lines;
		Font[] fonts = new Font[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int size = i < layout.fontSizes.length && layout.fontSizes[i] > 0 ? layout.fontSizes[i] : STANDARD_FONT_SIZE;
			boolean bold = i < layout.bold.length && layout.bold[i];
			fonts[i] = new Font(FONT_FAMILY, bold ? Font.BOLD : Font.PLAIN, size);
		}
		FontMetrics first = g.getFontMetrics(fonts[0]);
		FontMetrics last = g.getFontMetrics(fonts[lines.length - 1]);
		double baseLine = label.getY() + layout.topMargin + first.getAscent();
		if (layout.centerVertical) {
			double height = first.getAscent() + (lines.length - 1) * layout.lineSpacing + last.getDescent();
			baseLine = label.getY() + (label.getHeight() - height) / 2 + first.getAscent();
		}
		g.setColor(Color.BLACK);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i] == null ? "" : lines[i];
			g.setFont(fonts[i]);
			double x = label.getX() + layout.leftMargin;
			if (layout.centerHorizontal) {
				x = label.getX() + (label.getWidth() - g.getFontMetrics().stringWidth(line)) / 2;
			}
			g.drawString(line, (float) x, (float) (baseLine + i * layout.lineSpacing));
		}
	}

}

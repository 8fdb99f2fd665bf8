package de.lorvatra.print;

import java.awt.Font;

/**
 * The style (Font.PLAIN, Font.BOLD) and size in points of a printed line; size 0 stands for the
 * standard size.
 */
public class FontSpecification {

	private final int style;
	private final int size;

	public FontSpecification(int style, int size) {
		this.style = style;
		this.size = size;
	}

	Font createFont(String family, int standardSize) {
		return new Font(family, style, size > 0 ? size : standardSize);
	}

}

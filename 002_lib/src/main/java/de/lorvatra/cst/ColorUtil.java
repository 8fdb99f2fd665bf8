package de.lorvatra.cst;

import java.awt.Color;

public class ColorUtil {

	/**
	 * The color as HTML writes it, "#rrggbb".
	 */
	public static String getRGBString(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
}

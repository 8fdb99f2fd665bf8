package de.lorvatra.middle;

/**
 * Colours of a single table cell as HTML RGB strings ("#rrggbb"); null keeps the default colour.
 */
public class CellProperties {

	private String foreground;
	private String background;

	public CellProperties(String foreground, String background) {
		this.foreground = foreground;
		this.background = background;
	}

	public String getForeground() {
		return foreground;
	}

	public String getBackground() {
		return background;
	}

}

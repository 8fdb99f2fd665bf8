package de.lorvatra.print;

/**
 * The layout of an HTML list; subclasses change single settings.
 */
public class StandardHtmlSettings {

	/**
	 * The border width of the list's tables.
	 */
	public int getBorder() {
		return 0;
	}

}

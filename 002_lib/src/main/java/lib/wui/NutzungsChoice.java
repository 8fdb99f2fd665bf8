/*
 * Choice of usage periods from one to nine years, with an optional blank entry in front.
 */
package lib.wui;

import de.lorvatra.wuic.MustChoice;

/**
 * Shows a list of usage periods in years.
 * 
 */
public class NutzungsChoice extends MustChoice {

	/**
	 * Value minus index. Without a blank, index 0 is "1-jährig", so the difference is 1; with a
	 * blank, index 1 is "1-jährig" and the difference stays 0.
	 */
	protected int differenceBeetweenIndexAndValue = 0;

	public NutzungsChoice() {
		this(null);
	}

	public NutzungsChoice(String blank) {
		super(blank != null ? new String[] {
				blank, 
				"1-jährig",
				"2-jährig",
				"3-jährig",
				"4-jährig",
				"5-jährig", 
				"6-jährig",
				"7-jährig",
				"8-jährig",
				"9-jährig" } : new String[] { 
				"1-jährig",
				"2-jährig",
				"3-jährig",
				"4-jährig",
				"5-jährig", 
				"6-jährig",
				"7-jährig",
				"8-jährig",
				"9-jährig" });

		if (blank == null)
			differenceBeetweenIndexAndValue = 1;
	}

}

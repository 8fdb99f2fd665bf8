package de.lorvatra.io;

import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.InterruptibleProcess2;

/**
 * An export of the rows a where condition (SQL text) selects into a file in a chosen charset.
 */
public abstract class ExportData extends ExemptibleManagerImplementation implements InterruptibleProcess2 {
	protected String charSet;
	protected String whereCondition;

	/**
	 * @param charSet the charset of the file; null or empty for the platform's
	 */
	public void set(String charSet, String whereCondition) {
		this.charSet = charSet;
		this.whereCondition = whereCondition;
	}
}

/*
 * Subclasses the library change log and passes its text to the base constructor unchanged.
 */
package lib.data;

import de.lorvatra.dataobj.ChangeLogStd;

public class ChangeLog extends ChangeLogStd {

	public ChangeLog(String text) {
		super(text);
	}
}

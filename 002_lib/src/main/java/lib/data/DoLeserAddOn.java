/*
 * Builds display names from the title, last-name and first-name text columns of the wrapped data
 * object, in two different orders, leaving out empty parts.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectAddOn;

public class DoLeserAddOn extends DataObjectAddOn {

	public DoLeserAddOn(DataObject dataObject) {
		super(dataObject);
	}
	
	/**
	 * Last name first. A title "Dr", last name "Miller" and first name "Anna" give "Dr Miller,
	 * Anna"; with an empty title the result is "Miller, Anna".
	 */
	protected String getTitledFullName(String colGrade, String colLastName, String colFirstName) {
		String resultString = "";
		String title = dataObject.getText(colGrade);
		if (!"".equals(title)) {
			resultString = resultString + title;
		}
		String lastName = dataObject.getText(colLastName);
		if (!"".equals(resultString)) {
			resultString += " ";
		}
		if (!"".equals(lastName)) {
			resultString += lastName;
		}
		String firstName = dataObject.getText(colFirstName);
		if (!"".equals(resultString)) {
			resultString += ", ";
		}
		if (!"".equals(firstName)) {
			resultString = resultString + firstName;
		}
		return resultString;
	}

	/**
	 * First name first, with single spaces only between non-empty parts. "Dr", "Anna" and "Miller"
	 * give "Dr Anna Miller"; an empty title gives "Anna Miller".
	 */
	protected String getTitledFullNameVN(String colGrade, String colLastName, String colFirstName) {
		String resultString = "";
		String title = dataObject.getText(colGrade);
		if (!"".equals(title)) {
			resultString = resultString + title;
		}
		String firstName = dataObject.getText(colFirstName);
		if (!"".equals(firstName)) {
			if (!"".equals(resultString)) {
				resultString += " ";
			}
			resultString = resultString + firstName;
		}
		String lastName = dataObject.getText(colLastName);
		if (!"".equals(lastName)) {
			if (!"".equals(resultString)) {
				resultString += " ";
			}
			resultString = resultString + lastName;
		}
		return resultString;
	}

}

/*
 * Letter data for one reader, adding dunning level and last reminder date to LetterData.
 */
package lib.data;

import java.sql.Date;

public class ReminderData extends LetterData {
	
	public class Media extends LetterData.Media {

	}
	
	public int dunningLevel;

	public Date lastReminder;
	
	@Override
	public String toString() {
		return super.toString() + ": LeserNi = " + leserNi + ", level = " + dunningLevel + ", ignore = " + ignore;
	}
	
}

/*
 * Runs one SQL update per table and column in a fixed list, putting '0' before trimmed values that
 * are a single character from '0' to '9'. The changed-row counts are added up in a field that
 * getAmount reports after perform. The status presenter shows the column being processed. An SQL
 * error stops the loop at that column.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;

import java.sql.SQLException;
import java.sql.Statement;

import lib.data.DoKataKurse;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

/**
 * Puts a leading 0 before every one-digit numeric Jahrgang ("7" becomes "07"), in all tables that
 * hold one, so that readers, courses and their links keep matching.
 */
public class JahrgangManipulation implements InterruptibleProcess2 {

	/**
	 * Pairs of table name and column name, processed by perform in this order.
	 */
	private static final String[][] COLUMNS = {
		{ DoLeser.TABLE_NAME, "Jahrgang" }, { DoLeser.TABLE_NAME, "FoJahrgang" }, { DoKurse.TABLE_NAME, "Jahrgang" },
		{ DoLeserKurse.TABLE_NAME, "Jahrgang" }, { DoKataKurse.TABLE_NAME, "Jahrgang" } };

	private final DesktopExtendedSessionResources esr;
	private int amount;

	public JahrgangManipulation(DesktopExtendedSessionResources esr) {
		this.esr = esr;
	}

	public String getName() {
		return esr.getAppResStr("Jahrgang-Manipulation");
	}

	public void perform(DataObjectConstructionDetails docd, AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter) {
		// Reset so that a repeated run reports only its own changes.
		amount = 0;
		try (Statement statement = docd.getConnection().createStatement()) {
			for (String[] column : COLUMNS) {
				statusInfoPresenter.setStatusInformation(column[0] + "." + column[1]);
				// Trimming makes " 7 " match the length-1 test and become "07". A value such as
				// "12" has length 2 and stays as it is.
				String value = "trim(" + column[1] + ")";
				amount += statement.executeUpdate("update " + column[0] + " set " + column[1] + " = '0' || " + value
						+ " where length(" + value + ") = 1 and " + value + " between '0' and '9'");
			}
		} catch (SQLException e) {
			// Rethrown unchecked, because perform declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/** the number of changed rows */
	public int getAmount() {
		return amount;
	}
}

/*
 * Reads the loan bookings of a date range joined to their reader rows: select builds a left join
 * of StatMedien with Leser and opens it, and the rows are then read through the inherited cursor
 * methods.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;

import java.sql.Date;

public class DoStatMedienJoinLeser extends DoStatMedien {

    public String getTableName() {
        return DoStatMedien.TABLE_NAME + ", " + "Leser";
    }

    /**
     * Both date bounds are inclusive; the latest birth dates come first.
     */
    public void select(Date dateBeg, Date dateEnd) {
        WhereCondition wc = new WhereCondition(this);
        wc.append("AuslDatum", ">=", dateBeg, this);
        wc.appendLowerEqual("AuslDatum", dateEnd, this);
        openQuery(getSelectString() + " where " + wc.toString() +
                " order by " + "Leser" + ".Geboren desc" +
                ", " + DoStatMedien.TABLE_NAME + ".LeserNi" +
				", " + DoStatMedien.TABLE_NAME + ".AuslDatum");
    }

    private String getSelectString() {
        return "select * from (" + DoStatMedien.TABLE_NAME + " left join " +
                "Leser" + " on " + DoStatMedien.TABLE_NAME + ".LeserNi" +
                " = " + "Leser" + ".LeserNi)";
    }

}

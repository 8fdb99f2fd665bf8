/*
 * Maps the StatMedien table, one row per loan booking that records the medium, the reader and the
 * grouping values valid at loan time. getCumulation reads the rows matching a condition, sorted by
 * reader and loan date, and turns them into loan and visit counts. deleteAllOlderThan removes
 * bookings before a cutoff date.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimeAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustDate;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

public class DoStatMedien extends DataObject {

    public final static String TABLE_NAME = "StatMedien";

    /**
     * Result of getCumulation; being a non-static inner class, it needs an enclosing DoStatMedien
     * instance.
     */
    public class Cumulation {
        public int visits = 0;
        public int loans = 0;
    }

    public final static AbstractAttribute[] attributes = {
            A.MEDIEN_NI,
            new CharAttribute("Medienart zum Zeitpunkt der Ausleihe", "MedArtKb", 3),
            new VarcharAttribute("Systematikgruppe zum Zeitpunkt der Ausleihe", "SystemId", 15),
            new VarcharAttribute("Statistikgruppe zum Zeitpunkt der Ausleihe", "StatGruppe", 15),
            A.LESER_NI,
            new NumericAttribute("Leser-Gruppe zum Zeitpunkt der Ausleihe", "LeserGruNi"),
            new VarcharAttribute("Postleitzahl zum Zeitpunkt der Ausleihe", "PLZ", 5),
            new NumericAttribute("Ausleihgruppe zum Zeitpunkt der Ausleihe", "AuslGruNi"),
            new DateAttribute("Datum der Ausleihe", "AuslDatum"),
            new TimeAttribute("Uhrzeit der Ausleihe", "AuslZeit"),
            new BooleanAttribute("Buchung verursacht durch Verlängerung", "Verlaeng")
    };

    public final static Index[] indices = {
            new Index(new IndexItem[]{new IndexItem("MedienNi", 0)}, 0),
            new Index(new IndexItem[]{new IndexItem("LeserNi", 0)}, 0),
    };

    public DoStatMedien() {
        super(Global.getInstance());
    }

    public DoStatMedien(DataObjectConstructionDetails docd) {
        super(docd);
    }

    public DoStatMedien(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }

    /**
     * Counts every row as a loan and starts a new visit whenever the reader or the day differs
     * from the previous row, which relies on the LeserNi, AuslDatum ordering of the select.
     * Example: reader 4 borrowing twice on one day and once the next day, then reader 9 borrowing
     * once, gives 4 loans and 3 visits.
     */
    public Cumulation getCumulation(WhereCondition wc) {
        Cumulation data = new Cumulation();
        Date lastDate = null;
        // With -1 the first row counts as a visit unless its reader number is itself -1.
        int lastLeserNi = -1;
        // The lock keeps select, row iteration and closeQuery together on this object's single
        // cursor.
        synchronized (this) {
            select("*", wc, "LeserNi, AuslDatum");
            while (nextRow()) {
                int leserNi = getInt("LeserNi");
                Date date = getDate("AuslDatum");
                data.loans++;
                // a new visit starts with another reader or another day
                if (leserNi != lastLeserNi || !MustDate.isEqualDayRegardlessTime(date, lastDate)) {
                    data.visits++;
                }
                lastLeserNi = leserNi;
                lastDate = date;
            }
            closeQuery();
        }
        return data;
    }

	/**
	 * Removes bookings dated strictly before the given date and returns the count reported by
	 * deleteFreeConditionedAndCount.
	 */
	public int deleteAllOlderThan(Date date) {
		WhereCondition wc = new WhereCondition(this);
		wc.append("AuslDatum", "<", date);
		return deleteFreeConditionedAndCount(wc.toString());
	}

}

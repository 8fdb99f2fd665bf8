/*
 * Maps the Vormerkung table of reservations, each linking a reader (LeserNi) to a catalog entry
 * (KatalogNi) with a priority, a reservation timestamp and an expiry date. Foreign keys tie the
 * two numbers to the Leser and Katalog tables. Three delete helpers remove reservations by reader,
 * by catalog entry or by both.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimestampAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoVormerkung extends DataObject {

    public final static String TABLE_NAME = "Vormerkung";

    public final static AbstractAttribute[] attributes = {
        A.LESER_NI,
        A.KATALOG_NI,
        new NumericAttribute("Priorität", "Prioritaet"),
        new TimestampAttribute("Vormerkungs-Datum", "VormerkDat"),
        new DateAttribute("Verfall-Datum", "VerfallDat")
    };

    // primary index is LeserNi, KatalogNi
    public final static Index[] indices = {
        new Index(new IndexItem[]{new IndexItem(A.LESER_NI), new IndexItem(A.KATALOG_NI)}, 1),
        new Index(new IndexItem[]{new IndexItem(A.KATALOG_NI), new IndexItem("Prioritaet"), new IndexItem("VormerkDat")}, 0)
    };

    public final static ForeignKey[] foreignKeys = {
        new ForeignKey(A.KATALOG_NI, "Katalog"),
        new ForeignKey(A.LESER_NI, "Leser")};

    public ForeignKey[] getForeignKeys() {
        return foreignKeys;
    }

    public static final int PRIORITY_NORMAL = 5;

    public DoVormerkung() {
        this(Global.getInstance());
    }

    public DoVormerkung(DataObjectConstructionDetails docd) {
        super(docd);
    }

    public DoVormerkung(Connection connection) {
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
	 * Builds the condition by concatenating the reader number, e.g. "LeserNi = 12", and passes on
	 * deleteFreeConditioned's boolean; the two methods below build their conditions the same way
	 * but drop that result.
	 */
	public boolean deleteAllForReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}

	public void deleteAllForKatalog(int katalogNi) {
		deleteFreeConditioned("KatalogNi = " + katalogNi);
	}

	/**
	 * For reader 12 and catalog entry 345 the condition is "LeserNi = 12 and KatalogNi = 345".
	 */
	public void deleteAll(int leserNi, int katalogNi) {
		deleteFreeConditioned("LeserNi = " + leserNi + " and KatalogNi = " + katalogNi);
	}

}

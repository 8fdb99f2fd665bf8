/*
 * Holds the history of finished loans and offers bulk deletion by reader, media item or age of
 * return. It also looks up the reader who last returned a media item. Rows are added by copying a
 * current loan and stamping today as the return date.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;
import java.sql.Date;
import java.util.Calendar;

import lib.common.Global;

public final class DoAuslHist extends DataObject {
	public static final String TABLE_NAME = "AuslHist";

	public static final AbstractAttribute attributes[] = {
		new NumericAttribute("Mediennummer intern", "MedienNi"),
		new NumericAttribute("Leser", "LeserNi"),
		new DateAttribute("Ausleihdatum", "AuslDatum"),
		new DateAttribute("Rückgabedatum", "Rueckgabe"),
		new NumericAttribute("Anzahl Verlängerung", "AnzVerl"),
		A.ERFASS_ANW,
	};

	public static final Index indices[] = {
		new Index(new IndexItem[] {new IndexItem("MedienNi", 0), new IndexItem("AuslDatum", 0), new IndexItem("LeserNi", 0)}, 0),
		new Index(new IndexItem[] {new IndexItem("LeserNi", 0), new IndexItem("MedienNi", 0)}, 0),
	};

	public DoAuslHist() {
		this(Global.getInstance());
	}

	public DoAuslHist(DataObjectConstructionDetails detail) {
		super(detail);
	}

	public DoAuslHist(Connection connection) {
		super(connection);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	/**
	 * Overwrites the planned return date copied from the loan with the actual one.
	 */
	public void setReturnDateToday() {
		setDate("Rueckgabe", new Date(System.currentTimeMillis()));
	}

	public boolean deleteAllForReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}

	public boolean deleteAllForMedia(int medienNi) {
		return deleteFreeConditioned("MedienNi = " + medienNi);
	}

	/**
	 * Cuts off at the current time minus the given number of days. With 30 days, every row whose
	 * return date lies before that moment thirty days ago is deleted.
	 */
	public void deleteAllReturnOlderThan(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, - days);

		deleteFreeConditioned("Rueckgabe < " + getSqlCompareString(new Date(calendar.getTimeInMillis())));
	}

	/**
	 * Sorts the media item's history by return date, newest first, and takes the reader of the
	 * first row. A result of -1 means the media item has no history.
	 */
	public int lastlastReaderForMedia(int medienNi) {
		WhereCondition wc = new WhereCondition(this);
		wc.append(A.MEDIEN_NI, medienNi);
		synchronized(this) {
			select("*", wc, "Rueckgabe DESC");
			if (nextRow()) {
				return getInt(A.LESER_NI);
			} else {
				closeQuery();
				return -1;
			}
		}
	}
}

/*
 * Maps the licence table, in which each row ties a licence key to a catalogue entry and a reader,
 * and books, looks up and deletes those rows. Callers either insert a fresh row with the
 * four-argument book or load an existing row by reader and catalogue entry and then update it with
 * the two-argument book. getTargetDateForKatalogNi supplies the expiry date that booking stores in
 * "Rueckgabe". Query methods lock the object because select, nextRow and closeQuery all work on
 * the cursor this object holds.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.text.ParseException;
import java.util.Calendar;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;

public final class DoLizenz extends LoanDataObject {
	
	public final static String TABLE_NAME = "Lizenz";
	
	/**
	 * Column list in the order the base class works with it; "AuslDatum" and "Rueckgabe" are
	 * defined inline, and the methods below address them by those column names.
	 */
	public final static AbstractAttribute[] attributes = {
			A.LIZENZ_SCHL, A.KATALOG_NI, A.LESER_NI, new DateAttribute("Ausleihdatum", "AuslDatum"), new DateAttribute("Gültig bis Datum", "Rueckgabe"), new BooleanAttribute("genutzt (eingelöst)", "genutzt"), A.ERFASS_ANW, A.AUSL_ANW
	};
	
	public final static Index[] indices = {
			new Index(new IndexItem[] {new IndexItem(A.LIZENZ_SCHL)}, 1),
			new Index(new IndexItem[] {new IndexItem(A.KATALOG_NI), new IndexItem(A.LESER_NI)}, 0),
			new Index(new IndexItem[] {new IndexItem(A.LESER_NI), new IndexItem(A.KATALOG_NI)}, 0),
			new Index(new IndexItem[] {new IndexItem("AuslDatum")}, 0)
	};
	
	public final static ForeignKey[] foreignKeys = {
			new ForeignKey(A.KATALOG_NI, "Katalog")			
	};
		
	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	
	/**
	 * 
	 * @param digitalKey
	 * @return a key formatted with dashes
	 */
	public static String getPresentationOf(String digitalKey) {
		// Only a plain 12-character key is split, e.g. "ABCD1234EFGH" becomes "ABCD-1234-EFGH";
		// keys of any other length, or keys that already contain a dash, come back unchanged.
		if (digitalKey.length() != 12 || digitalKey.indexOf('-') != -1) {
			return digitalKey;
		}
		return digitalKey.substring(0, 4) + "-" + digitalKey.substring(4, 8) + "-" + digitalKey.substring(8, 12);	
	}
	

	public DoLizenz() {
		this(Global.getInstance());
	}


	public DoLizenz(ExtendedDataObjectConstructionDetails extendedDetails) {
		super(extendedDetails);
	}	


	public DoLizenz(Connection con) {
		super(con);
	}
	

	public DoLizenz(DataObjectConstructionDetails details) {
		super(details);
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
	

	protected void createRelationshipIfNull() {
		super.createRelationshipIfNull();
	}
	
		
	/**
	 * Filters on both catalogue entry and reader and reports whether at least one row matched,
	 * advancing to the first match; the lock keeps other callers off the shared cursor until
	 * closeQuery has run.
	 */
	public boolean load(int leserNi, int katalogNi) {
		boolean found = false;
		synchronized(this) {
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
			wc.append(A.KATALOG_NI, katalogNi);
			wc.append(A.LESER_NI, leserNi);
			select(wc);
			if (nextRow()) {
				found = true;
			}
			closeQuery();		
		}
		return found;
	}
	

	/**
	 * 
	 * @return a key of the current record formatted with dashes
	 */
	public String getLizenzSchlToPresent() {
		return getPresentationOf(getText(A.LIZENZ_SCHL));
	}

	
	public String getTitle() {
		// Makes sure the related objects exist before doKata is used; the title is then read from
		// the catalogue row named by this row's KatalogNi.
		createRelationshipIfNull();
		doKata.load(getInt("KatalogNi"));
		return doKata.getText("RAKkurz");
	}	
		

	/**
	 * A positive catalogue number hands the calculation to the superclass with the reader's id,
	 * lending group and year group. Otherwise a globally set special date wins, and only then is
	 * the date derived from the school-year-end parameter.
	 */
	public synchronized Date getTargetDateForKatalogNi(int katalogNi, DoLeser doLeser) {
		createRelationshipIfNull();
		loadLeserIfChanged(doLeser.getIdentifyValueInt());
		if (katalogNi > 0) {
			return super.getTargetDateForKatalogNi(katalogNi, doLeser.getIdentifyValueInt(), doLeser.getInt("AuslGruNi"), 0, false, doLeser.getText(A.JAHRGANG));
		}
		
		// in absence of other criteria, licences expire at the end of the current or next school year
		if (Global.getInstance().getSpecialLendDate() != null) {
			return Global.getInstance().getSpecialLendDate();
		}
		int schJaEnd = Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE);
		// A missing parameter reads as 0 and is replaced by a fixed value, which is logged, so the
		// calculation can still go on.
		if (schJaEnd == 0) {
			schJaEnd = 1706;
			Logger.getInstance().info(getClass(), "Schuljahresende fehlend. Da das hier keinen Sinn macht, wird es willkürlich gesetzt auf " + schJaEnd);
		}
		int lendYears = 1;
		Logger.getInstance().debug(getClass(), "Looking for return date with " + lendYears + " years to use");
		int curYear = Integer.valueOf(MustCalendar.getCurrentYearAsString());
		try {
			String schJaEndString = String.valueOf(schJaEnd);
			// Pads the value to four digits before the year is appended, e.g. a stored 507 becomes
			// "0507" and then "05072024" for the year 2024, so that it can be parsed with
			// dateFormatDdMmYyyy.
			while (schJaEndString.length() < 4) {
				schJaEndString = "0" + schJaEndString;
			}
			java.util.Date endDate = dateFormatDdMmYyyy.parse(schJaEndString + curYear);
			Calendar workCal = Calendar.getInstance();
			workCal.setTime(endDate);

			// If this year's end date still lies ahead and no preview of the next school year is
			// wanted, the calendar steps back one year. Adding lendYears = 1 afterwards then
			// yields this year's end date; once that date has passed, or with preview on, the
			// result is next year's.
			if (System.currentTimeMillis() < endDate.getTime()) {
				if (!Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR)) {
					workCal.add(Calendar.YEAR, -1);
					Logger.getInstance().debug(getClass(), "assuming it is probably a pupil joining the class lately");
				}
			}

			workCal.add(Calendar.YEAR, lendYears);
			return new Date(workCal.getTimeInMillis());			

		} catch (ParseException e) {
			// A value that cannot be parsed is logged and gives null rather than a date.
			Logger.getInstance().error(getClass(), e);
			return null;
		}
	}

	
	/**
	 * Inserts a new row whose lending date is now, marked with the current recording user; the
	 * result is true once insert() has been reached.
	 */
	public boolean book(String lizenzSchl, int katalogNi, int leserNi, Date targetDate) {
		Logger.getInstance().debug(getClass(), "booking " + lizenzSchl +"/"+ leserNi +"/"+ katalogNi);
		synchronized(this) {	
			newRow();
			setText(A.LIZENZ_SCHL, lizenzSchl);
			setInt(A.KATALOG_NI, katalogNi);
			setInt(A.LESER_NI, leserNi);
			setDate("AuslDatum", new Date(System.currentTimeMillis()));
			setDate("Rueckgabe", targetDate);
			setText(A.AUSL_ANW, getRecordingUser());	
			insert();
		}
		return true;
	}	
	
	
	/**
	 * Unlike the other overload, this one calls no newRow: it overwrites reader, dates and user on
	 * the row currently held, e.g. one found by load, and saves it.
	 */
	public boolean book(int leserNi, Date targetDate) {
		Logger.getInstance().debug(getClass(), "booking " + leserNi);
		setInt(A.LESER_NI, leserNi);
		setDate("AuslDatum", new Date(System.currentTimeMillis()));
		setDate("Rueckgabe", targetDate);
		setText(A.AUSL_ANW, getRecordingUser());
		save();
		return true;
	}	
	
	
	public int deleteWithKatalog(int katalogNi) {
		int counter = 0;
		synchronized(this) {
			// Each selected row is deleted while the cursor walks over them, and the count of
			// deletions is returned; zero means nothing matched.
			select("KatalogNi", new WhereConditionForPrepStmts(A.KATALOG_NI, katalogNi));
			while (nextRow()) {
				delete();
				counter++;
			}
			closeQuery();
			return counter;
		}
	}

	
	public boolean deleteAllForReader(int leserNi) {
		// The reader number is an int, so it goes into the condition without quoting.
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}
	
	
}

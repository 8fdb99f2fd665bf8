package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.util.Calendar;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

/**
 * Medienschäden
 */
public final class DoBeschaed extends DataObjectWithSessionData  {
    
    /**
     * A damage record links a medium to the reader held responsible.
     */
    public final static String tableName = "Beschaed";
    public final static AbstractAttribute[] attributes = new AbstractAttribute[] 
	{
		new NumericAttribute("Beschädigungsnummer intern", "BeschaedNi"),
		new NumericAttribute("Mediennummer intern", "MedienNi"),
		new NumericAttribute("Leser, int. Nr.", "LeserNi"),
		new DateAttribute("Erkennungsdatum", "ErkennDat"),
		new VarcharAttribute("Beschädigung", "BeschaedBz", 256),
		new NumericAttribute("Prozentsatz vom Preis in Rechnung zu stellen", "ProzPrRech"),
		new BooleanAttribute("In Rechnung zu stellen", "RechnStell"),
		new BooleanAttribute("Rechnungsstellung erfolgt", "RechnErf"),
		new DateAttribute("Erfassungsdatum", "ErfassDat"),
		new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20),			
		new NumericAttribute("Hochstufung", "Hochstuf"),
	};
    
    public final static Index[] indices = new Index[]
    {				
		new Index(new IndexItem[] {new IndexItem("BeschaedNi", 0) }, 1),
		new Index(new IndexItem[] {new IndexItem("MedienNi", 0),
			new IndexItem("LeserNi", 0),
			new IndexItem("ErkennDat", 0),
			new IndexItem("ErfassDat", 0)}, 0),
			
    };

    /**
     * implicit connection
     */
    public DoBeschaed() {
        this(Global.getInstance());
    }
    
    /**
     * @param constructionDetails The connection handler wrapper
     */
    public DoBeschaed(ExtendedDataObjectConstructionDetails constructionDetails) {
        super(constructionDetails);
    }
    
	/**
     * @param dcOwner the shared connection for this DoBeschaed
     */
    public DoBeschaed(Connection dcOwner) {
        super(dcOwner);
    }


	public DoBeschaed(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}


	public DoBeschaed(Connection dcOwner, ExtendedDataObjectConstructionDetails constructionDetails) {
		super(dcOwner, constructionDetails);
	}


	/**
     * @return the name of the corresponding DB table
     */
    public String getTableName() {
    	return tableName;
    }

    /**
     * @return the attributes of the corresponding DB table
     */
    public AbstractAttribute[] getAttributes() {
    	return attributes;
    }

    /**
     * @return the indices of the corresponding DB table
     */
    public Index[] getIndices() {
    	return indices;
    }

	/**
	 * anonymize LeserNi
	 * @param olderThanDays
	 */
	public void anonymizeAllOlderThan(int olderThanDays) {
		// The cutoff is today minus the given days. For example, 30 selects records entered more
		// than 30 days ago.
		Calendar myCal = Calendar.getInstance();
		myCal.add(Calendar.DATE, -olderThanDays);
		
		// Walking the result and saving both use this object's current row, so the sequence is
		// held under one lock.
		synchronized (this) {
	        select("*", 
					"LeserNi > 0 and " +
					"ErfassDat < " + getSqlCompareString(new java.sql.Date(myCal.getTimeInMillis())));
			
			while (nextRow()) {
				// 0 stands for no reader. The rest of the damage record is kept.
				setInt("LeserNi", 0);
				save();
			}
			
			closeQuery();
		}
	}

	/**
	 * The reader's damage records stay, without the reader (LeserNi 0).
	 */
	public void anonymizeForUser(int leserNi) {
		synchronized (this) {
			select(new WhereConditionForPrepStmts(A.LESER_NI, leserNi));
			while (nextRow()) {
				setInt("LeserNi", 0);
				save();
			}
			closeQuery();
		}
	}

	/**
	 * Damages of readers that are to be invoiced and were not invoiced yet.
	 */
	public WhereConditionForPrepStmts getWhereConditionInvoicesToPrint() {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
		wc.append(A.LESER_NI, ">", 0);
		wc.append("RechnStell = " + getSqlCompareString(true));
		wc.append("RechnErf is null or RechnErf = " + getSqlCompareString(false));
		return wc;
	}

	public WhereConditionForPrepStmts getWhereConditionInvoicesToPrint(int leserNi) {
		WhereConditionForPrepStmts wc = getWhereConditionInvoicesToPrint();
		wc.append(A.LESER_NI, leserNi);
		return wc;
	}

	public boolean hasGotInvoiceToPrint(int leserNi) {
		return count(getWhereConditionInvoicesToPrint(leserNi)) > 0;
	}

	/**
	 * The latest damage of the medium caused by the reader.
	 */
	public boolean load(int medienNi, int leserNi) {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(A.MEDIEN_NI, medienNi);
		wc.append(A.LESER_NI, leserNi);
		boolean result;
		synchronized (this) {
			select(wc, "BeschaedNi desc");
			result = nextRow();
			closeQuery();
		}
		return result;
	}

	/**
	 * ProzPrRech percent of the medium's price (the title's NormPreis if it has none), written
	 * down by whole years since purchase over abschrJahre years, never below one share: 60.0 at
	 * 50 percent over 4 years after 1 year gives 22.5.
	 */
	public double getPrice(DoMedien doMedien, DoKata doKata, int abschrJahre) {
		double price = doMedien.getDouble(A.PREIS);
		if (price == 0) {
			price = doKata.getDouble("NormPreis");
		}
		if (abschrJahre > 0 && doMedien.getDate(A.KAUF_DAT) != null) {
			int jahre = MustCalendar.getDiffYears(doMedien.getDate(A.KAUF_DAT), MustCalendar.getTodaySqlDate());
			price = price * Math.max(1, abschrJahre - jahre) / abschrJahre;
		}
		return Math.round(price * getInt("ProzPrRech")) / 100.0;
	}
}

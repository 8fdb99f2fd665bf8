/*
 * Maps the Rechnung table, whose rows are invoice positions that share an invoice number (RechnNr)
 * and each carry a Preis. Besides the schema arrays, it keeps a running Preis total for grouped
 * reads and counts and sums every invoice in getAll. deleteInvoice removes an invoice together
 * with the dependent rows it reaches through helper objects created lazily on the same connection.
 * select, nextRow and closeQuery work on this object's own cursor, so the query sections run
 * synchronized on this and close the query before leaving.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectWithGroupOverview;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;

import lib.common.Global;

public class DoRechnung extends DataObjectWithGroupOverview {
	public static final String TABLE_NAME = "Rechnung";

	/**
	 * Result of getAll: amount is the number of distinct invoice numbers, sum the total Preis of
	 * every position read.
	 */
	public class Cumulation {
		public int amount;
		public double sum;
	}

	public static final AbstractAttribute[] attributes = {
		A.RECHPOST_NI,
		A.MEDIEN_NI, A.KATALOG_NI, A.POSTEN_KB,
		A.BESCHAED_NI, A.LESER_NI, A.RECHN_NR,
		new DateAttribute("Rechnungsdatum", "RechDatum"),
		new VarcharAttribute("Buchungszeichen", "Buchungsz", 60),
		new DecimalAttribute("Preis", "Preis")
	};
  
	public static final Index[] indices = {
    	new Index(new IndexItem[] {
			new IndexItem(A.RECHPOST_NI)
		}, 0),
    	new Index(new IndexItem[] {
			new IndexItem(A.LESER_NI),
			new IndexItem(A.KATALOG_NI),
			new IndexItem(A.MEDIEN_NI), 
			new IndexItem(A.POSTEN_KB)
		}, 0),
    	new Index(new IndexItem[] {
			new IndexItem(A.MEDIEN_NI),
			new IndexItem(A.LESER_NI)
		}, 0),
    	new Index(new IndexItem[] {
			new IndexItem(A.POSTEN_KB),
			new IndexItem(A.LESER_NI)
		}, 0),
    	new Index(new IndexItem[] {
			new IndexItem("RechnNr")
		}, 0)
	};

	public static final ForeignKey[] foreignKeys = {
		new ForeignKey(A.MEDIEN_NI, "Medien"),
		new ForeignKey(A.KATALOG_NI, "Katalog"),
		new ForeignKey(A.LESER_NI, "Leser")
	};

	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	/**
	 * Helpers used only by deleteInvoice; each is created with this object's connection and
	 * registered on first use, then reused by later calls.
	 */
	private DoMahnung doMahnung;
	private DoKauf doKauf;
	private DoAusl doAusl;
	private DoRechMahn doRechMahn;
	private DoMedien doMedien;


	/**
	 * Running Preis total of the current group, raised by additionalCumulation, cleared by
	 * cumulationReset and read through getGroupSum.
	 */
	private double sum;
	private int workaroundId;

	public DoRechnung() {
		this(Global.getInstance());
	}

	public DoRechnung(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoRechnung(Connection connection) {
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

	protected void additionalCumulation() {
    sum += getDouble("Preis");
	}

	protected void cumulationReset() {
		sum = 0.0;
	}

	public double getGroupSum() {
		return sum;
	}

	/**
	 * When the column is the field of A.RECHPOST_NI, compared without regard to case, and the
	 * value is 0, the value is replaced by ++workaroundId. So one instance hands out 1, 2, 3 on
	 * successive such calls, and any other column or value passes through unchanged.
	 */
	public void setInt(String columnName, int intValue) {
		if (A.RECHPOST_NI.getFieldName().equalsIgnoreCase(columnName) &&
			intValue == 0) {
			intValue = ++workaroundId;
		}
		super.setInt(columnName, intValue);
	}

	public synchronized Cumulation getAll() {
		Cumulation cumulation = new Cumulation();
		int lastRechnNr = -1;
    
		// Ordering by RechnNr puts all positions of one invoice next to each other, which lets the
		// loop count an invoice only when the number changes. Rows 4, 4, 7 priced 2.0, 3.0, 1.5
		// give amount 2 and sum 6.5, and lastRechnNr starting at -1 makes the first row count.
		select("*", (WhereCondition)null, "RechnNr");
		while (nextRow()) {
			if (lastRechnNr != getInt("RechnNr")) {
				cumulation.amount++;
			}
			cumulation.sum += getDouble("Preis");
			lastRechnNr = getInt("RechnNr");
		}
		closeQuery();
		return cumulation;
	}

	/**
	 * Deletes every row of invoice invoiceNbr and returns what deleteFreeConditioned reports; only
	 * the first row fetched decides the dependent clean-up. A positive MedienNi deletes the
	 * reminders for that medium and reader and, with delLoanInv, the loan loaded by that MedienNi.
	 * Otherwise the purchase suggestion for the KatalogNi and reader is deleted. delMediaInv also
	 * deletes the medium itself when it can be loaded.
	 */
	public boolean deleteInvoice(int invoiceNbr, boolean delLoanInv, boolean delMediaInv) {
		if (doMahnung == null) {
			register(doMahnung = new DoMahnung(getConnection()));
		}
		
		if (doKauf == null) {
			register(doKauf = new DoKauf(getConnection()));
		}

		if (doAusl == null) {
			register(doAusl = new DoAusl(getConnection()));
		}
		
		if (doRechMahn == null) {
			register(doRechMahn = new DoRechMahn(getConnection()));
		}
		
		if (doMedien == null) {
			register(doMedien = new DoMedien(getConnection()));
		}
		
		WhereConditionForPrepStmts wc;
		synchronized (this) {
			wc = new WhereConditionForPrepStmts(this);			
			wc.append(A.RECHN_NR, invoiceNbr);
			select(wc);
			nextRow();
			
			int medienNi = getInt(A.MEDIEN_NI);
			int katalogNi = getInt(A.KATALOG_NI);
			if (medienNi > 0) {
				// delete all Mahnungen
				doMahnung.deleteReaderMedia(getInt(A.MEDIEN_NI), getInt(A.LESER_NI));
				if (delLoanInv) {
					if (doAusl.load(new Identifier(getInt(A.MEDIEN_NI)))) {
						doAusl.delete();
					}
				}
			} else {
				// delete Kaufvorschlag
				doKauf.deleteReaderTitle(katalogNi, getInt("LeserNi"));
			}
			
			if (delMediaInv  && medienNi > 0 && doMedien.load(medienNi)) {
				Logger.getInstance().debug(getClass(), "deleting media with internal number " + medienNi + " depending on invoice nbr " + invoiceNbr);
				doMedien.delete();
			}
			
			closeQuery();
		}
		
		// Relayed reminders are removed only after the invoice rows were deleted successfully, so
		// a failed delete leaves them in place.
		boolean result = deleteFreeConditioned("RechnNr = " + invoiceNbr);
		if (result) {
			// delete all relayed Mahnungen
			doRechMahn.deleteWithInvoice(invoiceNbr);
		}
		return result;
	}
	
	/**
	 * Counts the rows whose LeserNi equals the reader's integer identifier.
	 */
	public int count(Identifier leserId) {
		return count("LeserNi", leserId.getIntIdentifier());
	}
	
	
}

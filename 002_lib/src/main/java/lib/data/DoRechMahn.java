package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.sql.Connection;

import lib.common.Global;

/** DataObject representing Table 'RechMahn'. */
public class DoRechMahn extends DataObject
{
	/** Table name. */
	public final static String TABLE_NAME = "RechMahn";
	
	/** Normated attributes for this table. */
	public final static AbstractAttribute[] attributes =
		{ 
			A.RECHN_NR, 
			A.MAHNDATUM, 
			A.MAHNGEBUEHR
		};

	/** Normated indices for this table. */
	public final static Index[] indices =
		{
			new Index(new IndexItem[] { 
					new IndexItem(A.RECHN_NR),
					new IndexItem(A.MAHNDATUM) }, 
				1 )
		};
	
	public DoRechMahn()
	{
		this(Global.getInstance());
	}
	
	public DoRechMahn(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	/** Constructor using an exiting and therefore shared connection. */
	public DoRechMahn(Connection connection)
	{
		super(connection);
	}
	
	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
	
	@Override
	public AbstractAttribute[] getAttributes()
	{
		return attributes;
	}

	@Override
	public Index[] getIndices()
	{
		return indices;
	}
	
	/** Loads the dunning item with highest level for the invoice with invoice number 'rechnNr'. 
	 *  Returns true, if such item exists. */
	public synchronized boolean loadLast(int rechnNr)
	{
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
		wc.append(A.RECHN_NR, rechnNr);
		// Descending date puts the most recent reminder first. Since the level is the number of
		// reminders, that row is the highest level. Only the first row is read.
		select(wc, "Mahndatum desc");
		boolean result = nextRow(); 
		closeQuery();
		return result;
	}

	/** Returns the dunning level for the invoice with invoice number 'rechnNr'. */
	public synchronized int getDunningLevel(int rechnNr)
	{
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
		wc.append(A.RECHN_NR, rechnNr);
		// The level equals the number of reminder rows for the invoice. It is 0 when none exist.
		return count(wc);
	}

	/** Sum all existing fees for the invoice with invoice number 'rechnNr'. */
	public synchronized double getFeeSum(int rechnNr)
	{
		// Returns 0.0 when the invoice has no reminders. Example: fees of 2.50 and 5.00 sum to
		// 7.50.
		double result = 0.0;
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
		wc.append(A.RECHN_NR, rechnNr);
		select(wc);
		while (nextRow())
		{
			result += getDouble(A.MAHNGEBUEHR);
		}
		closeQuery();
		return result;
	}

	/** Delete existing fees for the invoice with invoice number 'rechnNr'. */
	public synchronized boolean deleteWithInvoice(int rechnNr)
	{
		WhereCondition wc = new WhereCondition(this);
		wc.append(A.RECHN_NR, rechnNr);
		// Removes every reminder row of the invoice in a single conditioned delete.
		return deleteFreeConditioned(wc);
	}
}

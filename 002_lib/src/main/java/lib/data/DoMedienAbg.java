/*
 * Maps the MedienAbg table, which keeps one record per deleted media item. Its attribute list
 * joins its own deletion fields with the catalogue and media attributes. createEntry fills a new
 * row from a DoKata object, and optionally a DoMedien object, stamps the deletion date and user,
 * saves the row and then copies the catalogue image across. transferImageBack copies that image
 * back into Katalog, and deleteUpTo purges rows by deletion date. Helper objects (a DoStatMedien
 * and two BinaryTransfer instances) are created on first use and reuse this object's connection.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BinaryTransfer;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.Date;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

/** DataObject representing Table 'MedienAbg'. */
public class DoMedienAbg extends DoKata
{
	/** Table name. */
	public static final String TABLE_NAME = "MedienAbg";
	
	/** Normated attributes for this table. */
	public static AbstractAttribute[] attributes;

	/** Attributes added to those of the catalogue and the media. */
	public static AbstractAttribute[] additionalAttributes = {
			new DateAttribute("L\u00f6schdatum", "LoeschDat"), 
			new CharAttribute("L\u00f6schender Anwender", "LoeschAnw", 40),
			A.MED_ABG_GRND_NI,
			new VarcharAttribute("Bemerkung zum Abgang", "AbgBemerk", 254), 
			new CharAttribute("Nachbeschaffung, ID", "NachBescId", 1)
		};

	static
	{
		// The three subtracted slots are the DoKata fields ErfassDat and ErfassAnw and the
		// DoMedien field KatalogNi, which the loops below skip. For example, 5 additional, 20
		// DoKata and 10 DoMedien attributes give 5 + 18 + 9 = 32 entries.
		attributes = new AbstractAttribute[DoKata.attributes.length - 3 + DoMedien.attributes.length + additionalAttributes.length];
		int counter = 0;
		// The table's own deletion fields come first, so counter continues right after them for
		// the DoKata attributes.
		for (int i = 0; i < additionalAttributes.length; i++)
		{
			attributes[counter] = additionalAttributes[i];
			counter++;
		}
		for (AbstractAttribute attr : DoKata.attributes)
		{
			// The catalogue's capture date and user are dropped, since this table has LoeschDat
			// and LoeschAnw of its own.
			if ("ErfassDat".equals(attr.getFieldName()) || "ErfassAnw".equals(attr.getFieldName()))
			{
				continue;
			}
			attributes[counter] = attr;
			counter++;
		}
		for (AbstractAttribute attr : DoMedien.attributes)
		{
			// KatalogNi is left out of the media list, and every other media attribute is appended
			// after the DoKata ones.
			if (!"KatalogNi".equals(attr.getFieldName()))
			{
				attributes[counter] = attr;
				counter++;
			}
		}
	}

	/** Normated indices for this table. */
	public static final Index[] indices = {
		new Index(new IndexItem[] { 
				 new IndexItem("KatalogNi", 0), 
				 new IndexItem("MedienNi", 0) }, 
			1),
		new Index(new IndexItem[] { 
				new IndexItem("LoeschAnw", 0), 
				new IndexItem("LoeschDat", 0),
				new IndexItem("KatalogNi", 0) }, 
				0),
		new Index(new IndexItem[] { 
				new IndexItem("LoeschDat", 0),
				new IndexItem("KatalogNi", 0) }, 
				0) };
	
	/**
	 * Created on the first call of getLendingSum and registered with this object on the same
	 * connection, then reused.
	 */
	private DoStatMedien doStatMedien;
	
	public DoMedienAbg()
	{
		super(Global.getInstance());
	}
	
	public DoMedienAbg(ExtendedDataObjectConstructionDetails edocd)
	{
		super(edocd);
	}
	
	public DoMedienAbg(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}
	
	/** Constructor using an exiting and therefore shared connection. */
	public DoMedienAbg(Connection connection)
	{
		super(connection);
	}
	
	/** Constructor using an exiting and therefore shared connection. */
	public DoMedienAbg(Connection connection, ExtendedDataObjectConstructionDetails edocd)
	{
		super(connection, edocd);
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
	
	@Override
    public int getLendingSum()
    {
		if (doStatMedien == null)
		{
			register(doStatMedien = new DoStatMedien(getConnection()));
		}
		// Counts the DoStatMedien rows whose MEDIEN_NI equals this row's integer identify value.
		return doStatMedien.getNbrOfFittingItems(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()));
    }
    
	/** Creates a new Entry in the catalogue of deleted media. */
	public void createEntry(DoKata doKata)
	{
		newRow();
		DataUtil.moveCorr(doKata, this);
		setDate("LoeschDat", Global.getInstance().getServerTodayDate());
		// Without construction details no user is known, so LoeschAnw stays unset and only a
		// warning is logged; the row is still saved.
		if (edocd != null)
		{
			setText("LoeschAnw", edocd.getCurrentUser().getUserName()); 
		}
		else
		{
			Logger.getInstance().warn(getClass(), "SessionInterface not set - missing user information!");
		}
		// The row must be saved before transferImage, because the image update finds the MedienAbg
		// row by KatalogNi.
		save();
		transferImage(doKata.getIdentifyValueInt());
	}

	/** Creates a new Entry in the catalogue of deleted media. */
	public void createEntry(DoKata doKata, DoMedien doMedien)
	{
		// Locks this object so that newRow, the field copies and save on its single current row
		// cannot interleave with another thread.
		synchronized(this)
		{
			newRow();
			DataUtil.moveCorr(doKata, this);
			// This copy runs after the catalogue copy, so any field that both objects supply ends
			// up with the media value.
			DataUtil.moveCorr(doMedien, this);
			setDate("LoeschDat", Global.getInstance().getServerTodayDate());
			if (edocd != null)
			{
				setText("LoeschAnw", edocd.getCurrentUser().getUserName()); 
			}
			else
			{
				Logger.getInstance().warn(getClass(), "SessionInterface not set - missing user information!");
			}
			save();
			transferImage(doKata.getIdentifyValueInt());
		}
	}

	private BinaryTransfer binaryTransferToDelete;
	private BinaryTransfer binaryTransferToRecover;

	/** Copies the image of the catalogue entry into this table. */
	private void transferImage(int katalogNi)
	{
		// Each transfer is built once and then kept, so later calls reuse its statements until
		// discardStatements releases them.
		if (binaryTransferToDelete == null)
		{
			// Reads Katalog.BildEigen for the given KatalogNi, skipping null images, and writes it
			// into the MedienAbg row with the same KatalogNi.
			binaryTransferToDelete = new BinaryTransfer("select BildEigen from Katalog where BildEigen is not null and KatalogNi = ?", 
					"update MedienAbg set BildEigen = ? where KatalogNi = ?");
		}
		binaryTransferToDelete.transfer(katalogNi, getConnection());
	}
	
	/** Copies the image of this table back into the catalogue. */
	public void transferImageBack(int katalogNi)
	{
		if (binaryTransferToRecover == null)
		{
			binaryTransferToRecover = new BinaryTransfer("select BildEigen from MedienAbg where BildEigen is not null and KatalogNi = ?", 
					"update Katalog set BildEigen = ? where KatalogNi = ?");
		}
		binaryTransferToRecover.transfer(katalogNi, getConnection());
	}

	/** Deletion is always allowed. */
	@Override
	public boolean isDeletionAllowed(Identifier identifier)
	{
  		// Returns true for any identifier, without checking any references.
  		return true;
	}

	/** Deletes all entries deleted up to the given date, item by item. 
	 * Returns true if any entry was deleted. */
	public boolean deleteUpTo(Date date)
	{
		setSilentUpdate(true);
		int count = 0;
		synchronized(this)
		{
			WhereCondition wc = new WhereCondition(this);
			// The bound is inclusive, so rows deleted on exactly the given date are removed as
			// well.
			wc.appendLowerEqual("LoeschDat", date, this);
			// Only MedienNi is fetched; each row reached by nextRow is the current row that delete
			// removes.
			select("MedienNi", wc);
			while (nextRow())
			{
				delete();
				count++;
			}
			// The query is closed inside the lock, so the cursor is released before another thread
			// can use this object.
			closeQuery();
		}
		// count only reports whether anything was removed: three matching rows give true, and none
		// gives false.
		if (count > 0)
		{
			return true;
		}
		return false;
	}

	@Override
	protected void discardStatements()
	{
		// A transfer exists only after its first use, so null means there are no statements to
		// release.
		if (binaryTransferToDelete != null)
		{
			binaryTransferToDelete.discardStatements();
		}
		if (binaryTransferToRecover != null)
		{
			binaryTransferToRecover.discardStatements();
		}
		super.discardStatements();
	}
}

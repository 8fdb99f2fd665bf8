/*
 * Archives deleted readers in a table that holds every reader column plus a deletion date and the
 * deleting user. createEntry copies one reader into a new archive row, stamps it, saves it and
 * then carries the "PassbDaten" value over from the reader's table. deleteUpTo purges archive rows
 * by deletion date. The inherited DoLeser logic works on this table through the overridden
 * getTableName, getAttributes and getIndices.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.Date;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

/**
 * archive for LeserAbg.
 */
public class DoLeserAbg extends DoLeser {

	public static final String TABLE_NAME = "LeserAbg";

	public static AbstractAttribute[] attributes;

	public static AbstractAttribute[] additionalAttributes = { new DateAttribute("Löschdatum", "LoeschDat"),
			new CharAttribute("Löschender Anwender", "LoeschAnw", 40) };

	static {
		// Built once at class load. The two archive columns come first, followed by all reader
		// columns in their original order. For a reader with n attributes, LoeschDat sits at index
		// 0, LoeschAnw at index 1 and the reader's first attribute at index 2, giving n + 2
		// entries.
		attributes = new AbstractAttribute[DoLeser.attributes.length + additionalAttributes.length];

		int counter = 0;
		for (int i = 0; i < additionalAttributes.length; i++) {
			attributes[counter] = additionalAttributes[i];
			counter++;
		}
		for (int i = 0; i < DoLeser.attributes.length; i++) {
			attributes[counter] = DoLeser.attributes[i];
			counter++;
		}

	}

	/**
	 * LeserNi stays unique, so a reader has at most one archive row. The other two indices serve
	 * lookups by deleting user and date, and by date alone as in deleteUpTo.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("LoeschAnw", IndexItem.ASCENDING), new IndexItem("LoeschDat", IndexItem.ASCENDING),
					new IndexItem("LeserNi", IndexItem.ASCENDING) }, 0),
			new Index(new IndexItem[] { new IndexItem("LoeschDat", IndexItem.ASCENDING), new IndexItem("LeserNi", IndexItem.ASCENDING) }, 0) };

	public DoLeserAbg() {
		super();
	}

	public DoLeserAbg(ExtendedDataObjectConstructionDetails edocd) {
		super(edocd);
	}

	public DoLeserAbg(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoLeserAbg(Connection connection) {
		super(connection);
	}

	public DoLeserAbg(Connection connection, ExtendedDataObjectConstructionDetails edocd) {
		super(connection, edocd);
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

	public void createEntry(DoLeser doLeser) {
		newRow();
		DataUtil.moveCorr(doLeser, this);
		// These are set after the copy, so the stamp is the value that gets saved. Without edocd
		// the user column is left unset and only a warning is logged.
		setDate("LoeschDat", Global.getInstance().getServerTodayDate());
		if (edocd != null) {
			setText("LoeschAnw", edocd.getCurrentUser().getUserName());
		} else {
			Logger.getInstance().warn(this.getClass(), "SessionInterface not set - missing user information!");
		}
		save();

		// Runs after save() so that getIdentifier() names the stored archive row.
		DataUtil.transferValue("PassbDaten", doLeser.getTableName(), getTableName(), getIdentifyTemplate(),
				getIdentifier(), getConnection());
	}

	public boolean deleteUpTo(Date date) {
		int count = 0;
		WhereCondition wc = new WhereCondition(this);
		wc.appendLowerEqual("LoeschDat", date, this);
		// The select, the row loop with its deletes and closeQuery all use this object's query
		// state, so they are held together under its lock.
		synchronized (this) {
			select("LeserNi", wc);
			while (nextRow()) {
				delete();
				count++;
			}
			closeQuery();
		}
		// Returns true when at least one row with LoeschDat on or before the given date was
		// deleted, and false when none matched.
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}

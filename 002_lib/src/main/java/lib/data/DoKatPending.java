/*
 * Describes the KatPending table of entries waiting for import, with foreign keys to Medien and
 * Katalog and an index over import status, capture date, capture time and ISBN. Beyond the table
 * description, save stamps the current user's name into each saved row, removeDone clears rows
 * with status 4, and deleteWithKatalog removes all pending rows of one catalog.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimeAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

/**
 * catalog entries waiting for import
 */
public final class DoKatPending extends DataObjectWithSessionData {
	
	public static final String TABLE_NAME = "KatPending";

	public static final AbstractAttribute[] attributes = {
		A.MEDIENETIK,
		A.ISBN,
		new NumericAttribute("Import-Status", "StatImp", 1),
		new VarcharAttribute("Anmerkung", "Anmerkung", 60),
		A.MEDIEN_NI,
		A.KATALOG_NI,
		A.BENUTZER_ID,
		new DateAttribute("Erfassungsdatum", "ErfassDat"),
		new TimeAttribute("Erfassungszeit", "ErfassZeit"),
		new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20),
	};

	/**
	 * The second index names StatImp, ErfassDat and ErfassZeit by string, matching the second
	 * argument of the attributes above, so renaming a column means editing both places.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] {
				new IndexItem(A.MEDIENETIK)
			},
			1
		),
		new Index(new IndexItem[] {
				new IndexItem("StatImp"),
				new IndexItem("ErfassDat", 1),
				new IndexItem("ErfassZeit", 1),
				new IndexItem("ISBN")
			},
			0
		)
	};

	public static final ForeignKey[] foreignKeys = {
		new ForeignKey(A.MEDIEN_NI, "Medien"),
		new ForeignKey(A.KATALOG_NI, "Katalog"),
	};
	
	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}
	
	public DoKatPending() {
		this(Global.getInstance());
	}

	public DoKatPending(ExtendedDataObjectConstructionDetails edocd) {
		super(edocd);
	}

	public DoKatPending(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoKatPending(Connection con) {
		super(con);
	}

	public DoKatPending(Connection con, ExtendedDataObjectConstructionDetails edocd) {
		super(con, edocd);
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
	 * If no current user is known, BENUTZER_ID keeps whatever value it had before the call;
	 * otherwise any earlier value is overwritten.
	 */
	public boolean save() {
		if (edocd.getCurrentUser() != null) {
			setText(A.BENUTZER_ID, edocd.getCurrentUser().getUserName());
		}
		return super.save();
	}
	
	public void removeDone() {
		deleteFreeConditioned("StatImp = 4");
	}
	
	/**
	 * Uses the literal column name KatalogNi and appends the int directly. For example, 7 gives
	 * "KatalogNi = 7".
	 */
	public void deleteWithKatalog(int katalogNi) {
		deleteFreeConditioned("KatalogNi = " + katalogNi);
	}
	
}

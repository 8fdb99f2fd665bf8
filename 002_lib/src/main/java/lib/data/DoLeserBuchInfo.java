/*
 * Links readers to catalog entries in an association table keyed by the pair LeserNi, KatalogNi,
 * with a unique index keeping each pair once. link adds links row by row, and the delete methods
 * remove them through SQL conditions built from the integer keys. isLinked answers by trying to
 * load the pair.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

/**
 * data-object for LeserBuch
 */
public class DoLeserBuchInfo extends AssoDataObject {

	final public static String TABLE_NAME = "LeserBuch";
	
	/**
	 * LESER_NI and KATALOG_NI form the composite key; load(int, int) builds its Identifier from
	 * them in this order.
	 */
	final static public AbstractAttribute attributes[] =
	{      
		A.LESER_NI, // primary key
		A.KATALOG_NI, // primary key
		new CharAttribute("Entscheidung Kauf / Leihe", "EntscheiKL", 3),
		new DateAttribute("Erfassungsdatum", "ErfassDat"),
		new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20),
	};
	
	final public static Index[] indices =
	{      
		new Index(
			new IndexItem[]
			{
				new IndexItem(A.LESER_NI), 
				new IndexItem(A.KATALOG_NI), 
			},
			Index.UNIQUE
	  	),
	};

	public DoLeserBuchInfo() {
		this(Global.getInstance());
	}
		
	public DoLeserBuchInfo(ExtendedDataObjectConstructionDetails edocd) {
		super(edocd);
	}

	public DoLeserBuchInfo(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoLeserBuchInfo(Connection connection) {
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
	
	public boolean load(int leserNi, int katalogNi) {
		return this.load(new Identifier(leserNi, katalogNi));
	}
	

	/**
	 * Uses the integer part of each identifier and returns true only when the row for that pair
	 * loads.
	 */
	public boolean isLinked(Identifier leserId, Identifier katalogId) {
		return this.load(leserId.getIntIdentifier(), katalogId.getIntIdentifier());
	}
	
	public void link(int leserNi, int katalogNi) {
		link(new Identifier(leserNi), new Identifier(katalogNi));
	}

	
	/**
	 * Writes only the two key columns, so EntscheiKL, ErfassDat and ErfassAnw are not set by this
	 * method. The lock keeps newRow, the setters and insert from interleaving with other calls on
	 * this object.
	 */
	public void link(Identifier leserId, Identifier katalogId) {
		synchronized (this) {
			newRow();
			setInt(A.LESER_NI, leserId.getIntIdentifier());
			setInt(A.KATALOG_NI, katalogId.getIntIdentifier());
			insert();
		}
	}

	public void unlink(Identifier leserId, Identifier katalogId) {
		unlink(leserId.getIntIdentifier(), katalogId.getIntIdentifier());
	}
	
	public void unlink(int leserNi, int katalogNi) {
		// Both keys are integers, so they go into the condition unquoted.
		deleteFreeConditioned("LeserNi = " + leserNi + " and KatalogNi = " + katalogNi);
	}
	
	/**
	 * Returns the result of deleteFreeConditioned, whereas deleteAllForKatalog below discards it.
	 */
	public boolean deleteAllForReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}

	public void deleteAllForKatalog(int katalogNi) {
		deleteFreeConditioned("KatalogNi = " + katalogNi);
	}

}

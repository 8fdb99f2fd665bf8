/*
 * Maps the Schlagwort table, where each keyword is stored twice, as entered and as a sort value,
 * together with a Fundst count. It offers typed getters and setters and a bulk delete.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.util.StringFunctions;

import lib.common.Global;

public final class DoSchlagwort extends DataObject {
	public static final String TABLE_NAME = "Schlagwort";

	public static final AbstractAttribute[] attributes = {
    new CharAttribute("Schlagwort in Schreibweisenabgleich", "SchlagwSort", 40),
    new CharAttribute("Schlagwort", "Schlagwort", 40),
    new NumericAttribute("Fundstellen", "Fundst")
	};
  
	public static final Index[] indices = {
    new Index(new IndexItem[] {
			new IndexItem("SchlagwSort", 0)
		}, 1),
	};

	public DoSchlagwort() {
		this(Global.getInstance());
	}

	public DoSchlagwort(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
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
	 * Bulk delete that hands "ALL" to deleteFreeConditioned and drops its result.
	 */
	public void deleteAll() {
		deleteFreeConditioned("ALL");
	}

	public String getSchlagwort() {
		return getText("Schlagwort");
	}
	
	/**
	 * Writes both columns from one input, so SchlagwSort, the key of the only index, always
	 * follows the keyword. Setting Schlagwort through setText alone would leave the sort column
	 * stale.
	 */
	public void setSchlagwort(final String schlagwort) {
		setText("Schlagwort", schlagwort);
		setText("SchlagwSort", StringFunctions.getSortValue(schlagwort));
	}

	public int getFundst() {
		return getInt("Fundst");
	}
	
	public void setFundst(final int fundst) {
		setInt("Fundst", fundst);
	}

}

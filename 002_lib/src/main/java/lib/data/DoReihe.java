/*
 * Maps the Reihe table, with an internal number, a name of up to 254 characters and a sort
 * position, and only reports its table name, attributes and indices to the inherited DataObject
 * logic.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import lib.common.Global;

public final class DoReihe extends DataObject {
  public static final String TABLE_NAME = "Reihe";

  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Reihe, interne Nummer", "ReiheNi"),
    new CharAttribute("Reihe", "Reihe", 254),
    A.SORTPOS
  };

  /**
   * The first index is keyed by ReiheNi alone; the second orders by sort position and then by
   * name.
   */
  public static final Index[] indices = {
    new Index(new IndexItem[] {
			new IndexItem("ReiheNi", 0)
		}, 1),
    new Index(new IndexItem[] {
			new IndexItem(A.SORTPOS),
			new IndexItem("Reihe", 0)
		}, 0)
  };

  public DoReihe() {
  	this(Global.getInstance());
  }

  public DoReihe(DataObjectConstructionDetails dataObjectConstructionDetails) {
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


}

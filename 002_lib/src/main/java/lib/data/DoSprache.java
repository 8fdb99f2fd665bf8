/*
 * Maps the Sprache table of languages with an internal number, a description and a sort position.
 * It reports its schema to DataObject and can be loaded by description.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.LoadableByDescription;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

public final class DoSprache extends DataObject implements LoadableByDescription {
  public static final String TABLE_NAME = "Sprache";

  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Sprache, interne Nummer", "SpracheNi"),
    new VarcharAttribute("Sprache, Bezeichnung der Sprache", "SpracheBz", 60),
    A.SORTPOS
  };

	/**
	 * The first index is keyed by SpracheNi; the second orders by sort position and then by
	 * description.
	 */
	public static final Index[] indices = {
    new Index(new IndexItem[] {
      new IndexItem("SpracheNi", 0)
		}, 1),
    new Index(new IndexItem[] {
      new IndexItem(A.SORTPOS),
	  new IndexItem("SpracheBz", 0)
    }, 0)
	};

  public DoSprache() {
  	this(Global.getInstance());
  }

  public DoSprache(DataObjectConstructionDetails dataObjectConstructionDetails) {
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
   * The language description column SpracheBz is the one matched when loading by description.
   */
  public String getDescriptionColumnName() {
    return "SpracheBz";
  }

}

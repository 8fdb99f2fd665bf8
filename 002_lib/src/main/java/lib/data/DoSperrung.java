/*
 * Maps the Sperrung table of block types, each with an internal number, a description and a sort
 * position. It adds loading by description and a deletion check that looks for readers still
 * carrying the block.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.HintContainer;

import lib.common.Global;
import lib.common.R;

public final class DoSperrung extends DataObject {
  public static final String TABLE_NAME = "Sperrung";

  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Sperrung, interne Nummer", "SperrungNi"),
    new VarcharAttribute("Sperrung, Bezeichnung der Art", "SperrungBz", 60),
	A.SORTPOS
  };

  public static final Index[] indices = {
    new Index(new IndexItem[] {
      new IndexItem("SperrungNi", 0)
    }, 1),
    new Index(new IndexItem[] {
      new IndexItem(A.SORTPOS),
	  new IndexItem("SperrungBz", 0)
    }, 0)
  };

  /**
   * Reader helper for getDeletionHindrance, created and registered on first use and reused
   * afterwards.
   */
  private DoLeser doLeserForUseCheck;

  public DoSperrung() {
  	this(Global.getInstance());
  }

  public DoSperrung(DataObjectConstructionDetails dataObjectConstructionDetails) {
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
	 * Builds a plain WhereCondition on SperrungBz, selects all columns and reads the first match
	 * into this object. It returns false when nothing matches and closes the query in both cases.
	 */
	public boolean loadBySperrungBz(String sperrungBz) {
		WhereCondition wc = new WhereCondition(this);
		wc.append("SperrungBz", sperrungBz);
		select("*", wc);
		boolean result = nextRow();
		closeQuery();
		return result;
	}
   
	/**
	 * Adds the localized Leser hint when a reader row's SperrungNi equals the identifier's integer
	 * value; an empty container means no reader refers to it.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();

		if (doLeserForUseCheck == null) {
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		}
		if (doLeserForUseCheck.contains("SperrungNi", identifier.getIntIdentifier())) {
			hc.addHint(R.getString("Leser"));
		}
		
		return hc;
	}

}

/*
 * Maps the StandOrt table of shelf locations, each with an internal number, a text and a sort
 * position. Before a location is deleted it checks through a lazily created DoMedien helper
 * whether any copy still refers to it.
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
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoStandort extends DataObject {
  public static final String TABLE_NAME = "StandOrt";

  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Standort, interne Nummer", "StOrtNi"),
    new VarcharAttribute("Standort, Klartext", "StOrtBz", 60),
	A.SORTPOS
  };

  /**
   * The second index orders by sort position and then by internal number.
   */
  public static final Index[] indices = {
    new Index(new IndexItem[] {
			new IndexItem("StOrtNi", 0)
    }, 1),
    new Index(new IndexItem[] {
			new IndexItem(A.SORTPOS),
			new IndexItem("StOrtNi", 0)
    }, 0)
  };

  private DoMedien doMedienForUseCheck;

  public DoStandort() {
  	this(Global.getInstance());
  }

	public DoStandort(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

  public DoStandort(Connection connection) {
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

	/**
	 * Adds the localized Exemplare hint when any media row's StOrtNi equals the identifier's
	 * integer value; an empty container means the location is unused.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();

		if (doMedienForUseCheck == null) {
			register(doMedienForUseCheck = new DoMedien(getConnection()));
		}
		if (doMedienForUseCheck.contains("StOrtNi", identifier.getIntIdentifier())) {
			hc.addHint(R.getString("Exemplare"));
		}

		return hc;
	}

}

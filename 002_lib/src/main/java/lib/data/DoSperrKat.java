/*
 * Maps the SperrKat table of categories, each with a description, exception loan and renewal
 * periods in days, and a sort position. It can be loaded by description through SperrKatBz, and
 * before a delete it checks the catalog for rows that still use a category.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.LoadableByDescription;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoSperrKat extends DataObject implements LoadableByDescription {
	public static final String TABLE_NAME = "SperrKat";

	public static final AbstractAttribute[] attributes = {
		new NumericAttribute("SperrKat, interne Nummer", "SperrKatNi"),
		new VarcharAttribute("SperrKat, Bezeichnung der Art", "SperrKatBz", 60), //$NON-NLS-1$
		new NumericAttribute("Ausnahme-Ausleihfrist in Tagen", "Frist"),
		new NumericAttribute("Ausnahme-Verl\u00e4ngerungsfrist in Tagen", "FristVerl"),
		A.SORTPOS
	};

  public static final Index[] indices = {
    new Index(new IndexItem[] {
      new IndexItem("SperrKatNi", 0)
    }, 1),
    new Index(new IndexItem[] {
      new IndexItem(A.SORTPOS),
	  new IndexItem("SperrKatBz", 0)
    }, 0)
  };

	/**
	 * Catalog helper for getDeletionHindrance, created with this object's connection and
	 * registered on first use.
	 */
	private DoKata doKataForUseCheck;

	public DoSperrKat() {
		this(Global.getInstance());
	}

	public DoSperrKat(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoSperrKat(Connection connection) {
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
   * Names the column that description-based loading through LoadableByDescription matches against.
   */
  public String getDescriptionColumnName() {
    return "SperrKatBz";
  }

	/**
	 * Returns a container holding the localized Katalog hint when a catalog row's SperrKatNi
	 * equals the identifier's integer value, and an empty container otherwise.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();

		if (doKataForUseCheck == null) {
			register(doKataForUseCheck = new DoKata(getConnection()));
		}
		if (doKataForUseCheck.contains("SperrKatNi", identifier.getIntIdentifier())) {
			hc.addHint(R.getString("Katalog"));
		}
		
		return hc;
	}

}

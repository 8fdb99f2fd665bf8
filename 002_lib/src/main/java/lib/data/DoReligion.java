/*
 * Maps the Religion table and answers two questions about it: whether it holds any row at all, and
 * which other tables still refer to a given religion. The reference checks go through DoLeser and
 * DoKata helpers that are created lazily on this object's connection and kept for reuse.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoReligion extends DataObject {
  public static final String TABLE_NAME = "Religion";

	/**
	 * Each helper is created and registered on the first call to getDeletionHindrance, then reused
	 * by later checks.
	 */
	private DoLeser doLeserForUseCheck;
	private DoKata doKataForUseCheck;

  public static final AbstractAttribute[] attributes = {
    A.RELIGIONID,
    new VarcharAttribute("Bezeichnung Religion", "ReligionBz", 60),
    A.SORTPOS
  };

	public static final Index[] indices = {
    new Index(new IndexItem[] {
      new IndexItem(A.RELIGIONID, 0)
		}, 1),
	};
    
  public DoReligion() {
  	this(Global.getInstance());
  }

	public DoReligion(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}
    
  public DoReligion(Connection connection) {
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
	 * True when the fixed query on ReligionId finds at least one row.
	 */
	public boolean hasGotAnyRecord() {
		return isQueryFindingRecords("select ReligionId from Religion");
	}
  
	/**
	 * Adds one localized hint for each referring table, Leser first and then Katalog, so an empty
	 * container means neither table contains the religion. Both lookups pass the identifier in its
	 * string form.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();

		if (doLeserForUseCheck == null) {
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		}
		if (doLeserForUseCheck.contains("ReligionId", identifier.getStringIdentifier())) {
			hc.addHint(R.getString("Leser"));
		}

		if (doKataForUseCheck == null) {
			register(doKataForUseCheck = new DoKata(getConnection()));
		}
		if (doKataForUseCheck.contains("ReligionId", identifier.getStringIdentifier())) {
			hc.addHint(R.getString("Katalog"));
		}
		

		return hc;
	}
	
	
	
}

/*
 * Maps the Zweig table with id, description and sort position. Besides the schema getters, it
 * answers whether the table has any row at all. Before a deletion, it reports whether readers or
 * catalog entries still refer to a given ZweigId.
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

public final class DoZweig extends DataObject {

	public final static String TABLE_NAME = "Zweig";
	
	public final static AbstractAttribute[] attributes = {
		A.ZWEIGID,
		new VarcharAttribute("Bezeichnung Zweig / Profil", "ZweigBz", 60),
		A.SORTPOS
	};

	public final static Index[] indices = {
		new Index(new IndexItem[]{new IndexItem(A.ZWEIGID, 0)}, 1),
	};

	/**
	 * Helper objects created on first use by getDeletionHindrance on this object's connection and
	 * registered with it.
	 */
	private DoLeser doLeserForUseCheck;
	private DoKata doKataForUseCheck;
	
	public DoZweig() {
		this(Global.getInstance());
	}

	public DoZweig(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
	public DoZweig(Connection connection) {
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
	
	public boolean hasGotAnyRecord() {
		return isQueryFindingRecords("select ZweigId from Zweig");
	}

	/**
	 * Adds the Leser resource text if any reader still has this ZweigId and the Katalog text if
	 * any catalog entry does; an empty container means neither table refers to it.
	 */
	public HintContainer getDeletionHindrance(Identifier id) {
		HintContainer hc = new HintContainer();

		if (doLeserForUseCheck == null) {
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		}
		if (doLeserForUseCheck.contains("ZweigId", id.getStringIdentifier())) {
			hc.addHint(R.getString("Leser"));
		} 
		
		if (doKataForUseCheck == null) {
			register(doKataForUseCheck = new DoKata(getConnection()));
		}
		if (doKataForUseCheck.contains("ZweigId", id.getStringIdentifier())) {
			hc.addHint(R.getString("Katalog"));
		} 
		
		return hc;
	}
	
}

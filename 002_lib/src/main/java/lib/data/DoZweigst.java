/*
 * Describes the Zweigst table of branches: a short code of three characters and a name of up to
 * sixty, with one index on the short code. Besides giving table, columns and indices to the
 * dataobj framework, it refuses to delete a branch whose short code still appears in the ZweigstKb
 * column of media data.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

public final class DoZweigst extends DataObject {

	public final static String tableName = "Zweigst";
	
	private DoMedien doMedienForUseCheck;

	public static final AbstractAttribute[] attributes = {
		new CharAttribute("Kurzbezeichnung der Zweigstelle", "ZweigstKb",3),
		new VarcharAttribute("Bezeichnung der Zweigstelle", "ZweigstBz",60)
	};

	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem("ZweigstKb", 0) }, 1)
	};
		
	public DoZweigst() {	
		this (Global.getInstance());
	}

	public DoZweigst (DataObjectConstructionDetails details) {
		super (details);
	}
	
	public String getTableName() {
		return DoZweigst.tableName;
	}

	/**
	 * Gets the Attributes which are specific for this class.
	 */
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	
	/**
	 * Gets the Indices which are specific for this class.
	 */
	public Index[] getIndices() {
		return indices;
	}
	
	// deletion is refused while media still refer to this branch
	public boolean isDeletionAllowed(Identifier identifier) {
		// Built on the first call with this object's connection and kept in the field, so later
		// checks reuse the same instance.
		if (doMedienForUseCheck == null)
			register(doMedienForUseCheck = new DoMedien(getConnection()));
		// The identifier's string form is looked up as a ZweigstKb value among the media.
		if (doMedienForUseCheck.contains("ZweigstKb",identifier.getStringIdentifier()))
			return false;
		return true;
	}	
		
}

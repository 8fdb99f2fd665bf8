/*
 * Maps the Bilingual table of bilingual subject profiles (id, name, position) onto the data object
 * framework and decides whether a profile may be deleted. getDeletionHindrance checks whether any
 * reader record (DoLeser) or catalog record (DoKata) holds the profile's id and adds one hint for
 * each kind of use found; isDeletionAllowed is built on it. Both checking objects are created on
 * the first check, share this object's connection and are kept for later checks.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/**
 * bilingual subject profiles
 */
public final class DoBilingual extends DataObject
    implements DeleteHindranceHint {

	public final static String tableName = "Bilingual";
	
	/**
	 * bilingual profile attributes
	 */
	public final static AbstractAttribute[] attributes = new AbstractAttribute[]
 	{
		A.BILINGUAL_ID,
		new VarcharAttribute("Bezeichnung Bilingual-Profil", "BilingBz", 254),
		new NumericAttribute("Pos", "position"), 
		
 	};

	/**
	 * bilingual profile index
	 */
	public final static Index[] indices = new Index[]
 	{
 
		new Index(new IndexItem[] {new IndexItem(A.BILINGUAL_ID, 0) }, 1),			
		
 	};
		
	/**
	 * use check reader 
	 */
	private DoLeser doLeserForUseCheck;

	/**
	 * use check catalog 
	 */
	private DoKata doKataForUseCheck;
	
	/**
     * delivers a connection from the main connection handler
     */
	public DoBilingual() {
		this(Global.getInstance());
	}

	public DoBilingual(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}
	
	/**
     * @param dcOwner the shared connection for this DoBilingual
     */
	public DoBilingual(Connection dcOwner) {
		super(dcOwner);
	}

	/**
     * @return the name of the corresponding DB table
     */
	public String getTableName() {
		return tableName;
	}

	/**
     * @return the table's attribs 
     */
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	/**
     * @return the table's indices 
     */
	public Index[] getIndices() {
		return indices;
	}

	/**
	 * @return if any bilingual-profiles exist
	 */
	public boolean hasGotAnyRecord() {
		// Selects only the id column from the whole table with no condition, so a single row gives
		// true and an empty table gives false.
		return isQueryFindingRecords("select " + A.BILINGUAL_ID.getFieldName()
				 + " from " + tableName)
			;
	}

	/* (non-Javadoc)
	 * @see de.lorvatra.dataobj.DeleteHindranceHint#isDeletionAllowed(de.lorvatra.dataobj.Identifier)
	 */
	public boolean isDeletionAllowed(Identifier identifier) { 
		// Deletion counts as allowed only when the collected hints give a null hint, so any reader
		// or catalog use blocks it.
		return getDeletionHindrance(identifier).getHint() == null; 
	}

	/* (non-Javadoc)
	 * @see de.lorvatra.dataobj.DeleteHindranceHint#getDeletionHindrance(de.lorvatra.dataobj.Identifier)
	 */
	@SuppressWarnings("deprecation")
	public HintContainer getDeletionHindrance(Identifier identifier) {
		
		HintContainer formedHints = new HintContainer();
		
		// Created on first use with this object's connection and passed to register; later checks
		// reuse the same object.
		if (doLeserForUseCheck == null) {
			doLeserForUseCheck = new DoLeser(getConnection());
			register(doLeserForUseCheck);
		}
		
		// Adds the resource text for key Leser; the catalog check below runs regardless, so both
		// hints can be collected.
		if (doLeserForUseCheck.contains(A.BILINGUAL_ID, identifier.getStringIdentifier()))
			formedHints.addHint(R.getString("Leser"));
		
		if (doKataForUseCheck == null) {
			doKataForUseCheck = new DoKata(getConnection());
			register(doKataForUseCheck);
		}
		
		if (doKataForUseCheck.contains(A.BILINGUAL_ID, identifier.getStringIdentifier()))
			formedHints.addHint(R.getString("Katalog"));
		
		// If neither check found a use, the container holds no hints.
		return formedHints;
	}
 
}

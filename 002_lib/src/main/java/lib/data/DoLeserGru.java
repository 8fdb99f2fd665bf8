/*
 * Maps reader groups: label, salutation key, reminder texts, maximum loan count, period and sort
 * position, keyed by LeserGruNi. Besides loading a group by its label, it checks before deletion
 * whether any reader still uses the group. After a successful delete it removes the group's
 * DoLegrMedart links. The helper data objects for these steps are created on first use and
 * registered with this object.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/**
 * data-object for LeserGrupp
 * 
 * Identifier: LeserGruNi Indices: LeserGruNi; SortPos, LeserGruBz
 */
public final class DoLeserGru extends DataObject {

	public static final String TABLE_NAME = "LeserGrupp";
	
	public static final AbstractAttribute[] attributes =
	{      
		new NumericAttribute("Lesergruppe, interne Nummer", "LeserGruNi"), // identifier
		new VarcharAttribute("Lesergruppe, Bezeichnung", "LeserGruBz", 60),
		new VarcharAttribute("Anredeschuessel", "Anrede", 10),
		new MemoAttribute("Mahntext zu Beginn des Schreibens", "MahnTxBeg"),
		new MemoAttribute("Mahntext zu Ende des Schreibens", "MahnTxEnd"),
		new NumericAttribute("Maximale Ausleihmenge", "AusleihMax"),
		A.FRIST,
		A.SORTPOS,
	};
	
	/**
	 * The second index orders groups by sort position and then by label.
	 */
	public static final Index[] Indices =
	{      
		new Index(
			new IndexItem[]
			{
				new IndexItem("LeserGruNi", IndexItem.ASCENDING), 
			},
			 Index.UNIQUE
	  	),
		new Index(
			new IndexItem[]
			{
				new IndexItem(A.SORTPOS), 
				new IndexItem("LeserGruBz", IndexItem.ASCENDING),
			},
			0
	  	)
	};
		
	
	public DoLeserGru() {
		this(Global.getInstance());
	}
	
	public DoLeserGru(
		DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoLeserGru(Connection connection) {
		super(connection);
	}
	

	public String getTableName() {
		return TABLE_NAME;
	}
	

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	

	public Index[] getIndices() {
		return Indices;
	}
	

	/**
	 * Selects all columns of rows whose LeserGruBz equals the argument. Returns whether a first
	 * row was found, so the result is false when no group has that label.
	 */
	public boolean loadByLeserGruBz(String leserGruBz) {
		boolean result;
		synchronized (this) {
			WhereCondition wc = new WhereCondition(this);
			wc.append("LeserGruBz", leserGruBz);
			select("*", wc);
			result = nextRow();
			closeQuery();
		}
		return result;
	}
	

	private DoLeser doLeserForUseCheck;

	/**
	 * An empty container means nothing blocks the deletion. A "Leser" hint is added when any
	 * reader row still carries this group's LeserGruNi.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();
		if (doLeserForUseCheck == null) {
			// Created once on this object's connection and reused for later checks.
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		}
		if (doLeserForUseCheck.contains("LeserGruNi",
				identifier.getIntIdentifier())) {
			hc.addHint(R.getString("Leser"));
		}
		return hc;
	}

	private DoLegrMedart doLegrMedart;

	/**
	 * The links are removed only when the base delete reports success; a failed delete leaves them
	 * in place.
	 */
	public boolean delete() {
		boolean result = super.delete();
		if (result) {
			if (doLegrMedart == null) {
				register(doLegrMedart = new DoLegrMedart());
			}
			doLegrMedart.unlinkAll(getIdentifier());
		}
		return result;
	}

}

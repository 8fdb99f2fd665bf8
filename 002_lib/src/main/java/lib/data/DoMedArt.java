/*
 * Maps the media type table, keyed by a short code of up to three characters, and classifies codes
 * as physical or not. The list of built-in codes is picked once by the default language at class
 * loading. Deletion of a type is refused while any catalogue row still uses its code, checked
 * through a lazily created catalogue object.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.LoadableByDescription;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoMedArt extends DataObject implements LoadableByDescription {

	public final static String TABLE_NAME = "MedArt";
	
	/**
	 * Created on the first deletion check and then reused.
	 */
	private DoKata doKataForUseCheck;

	public final static AbstractAttribute[] attributes = { 
		new CharAttribute("Kurzbezeichnung Medienart", "MedArtKb", 3), 
		new VarcharAttribute("Bezeichnung Medienart", "MedArtBz", 60),
		A.FRIST,
		new NumericAttribute( "Verlängerungsfrist in Tagen", "FristVerl"),
		new BooleanAttribute("In Auswahl verbergen", "verbergen")
	};
	
	public final static Index[] indices = {
		new Index(new IndexItem[] {new IndexItem("MedArtKb", 0)}, 1)
	};

	/**
	 * Stable order of those 13 names; isPhysical relies on the positions.
	 */
	public final static String[] StaticShortDescriptions =
		(Global.getDefaultLanguage() == 1 ? 
				new String[] {
				"Bk", "Pd", "CD", "MC", "Gm", "Es", "eBk", "eAu", "eMu", "eVi", "ePa", "DVD", "BD"	
			} : new String[] {
				"Buc", "Zei", "CD", "MC", "Spi", "Auf", "eBk", "eAu", "eMu", "eVi", "ePa", "DVD", "BD"
			}
		);


	/**
	 * Codes at positions 5 to 10 count as not physical; every other string, including unknown
	 * codes and null, gives true.
	 */
	public static boolean isPhysical(String medArtKb) {
		if (StaticShortDescriptions[5].equals(medArtKb)) {
			return false;
		}
		if (StaticShortDescriptions[6].equals(medArtKb)) {
			return false;
		}
		if (StaticShortDescriptions[7].equals(medArtKb)) {
			return false;
		}
		if (StaticShortDescriptions[8].equals(medArtKb)) {
			return false;
		}
		if (StaticShortDescriptions[9].equals(medArtKb)) {
			return false;
		}
		if (StaticShortDescriptions[10].equals(medArtKb)) {
			return false;
		}
		return true;
	}


	public DoMedArt() {
		this(Global.getInstance());
	}


	public DoMedArt(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoMedArt(Connection con) {
		super(con);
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
	 * Tells description-based loading which column holds the readable name.
	 */
	public String getDescriptionColumnName() {
		return "MedArtBz";
	}	


	public boolean isDeletionAllowed(Identifier identifier) {
		if (doKataForUseCheck == null) {
			// Registering the helper with this object happens once, since later calls find the
			// field already set.
			doKataForUseCheck = new DoKata();
			register(doKataForUseCheck);
		}
		// Any catalogue row carrying this code blocks the deletion.
		if (doKataForUseCheck.contains("MedArtKb", identifier.getStringIdentifier())) {
			return false;				
		}
		return true;
	}



}

/*
 * Reads catalog entries together with their media through select statements that join Katalog with
 * Medien on KatalogNi. Each select can add a where condition and uses one of two sort orders.
 */
package lib.data;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;

import java.util.HashMap;

/**
 * reads Katalog joined with Medien
 *
 */
public class DoKataMedia extends DoKata {

	public DoKataMedia(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public String getTableName() {
		return "Katalog, Medien";
	}
	
	public void selectAll(String sort) {
		openQuery(
			getSelectString()
			+ getSortPhrase(sort)
		);
	}
	
	public void selectAll(String sort, WhereCondition whereCondition) {
		openQuery(
			getSelectString()
			+ "  where " + whereCondition.toString()
			+ getSortPhrase(sort)
		);
	}
	
	/**
	 * With the left join, entries without any media have a null MedienNi, which does not pass a
	 * not in test, so they drop out here.
	 */
	public void selectAvailable(String sort) {
		openQuery(
			getSelectString()
			+ " where MedienNi not in (select MedienNi from Ausleihe)"
			+ getSortPhrase(sort)
		);
	}

	public String getSelectString() {
		return getSelectString("left join");
	}
	
	public String getSelectString(String joinVariant) {
		return 
				"select * from Katalog " + joinVariant + " " + "Medien"
				+ " on " + "Katalog" + ".KatalogNi = " + "Medien" + ".KatalogNi";
	}
	
	private String getSortPhrase(String sort) {
		// "T" orders by sort sequence and media label; any other value, null included, orders by
		// the signature columns first.
		if ("T".equals(sort)) {
			return " order by Katalog.SortFolge, Medien.MedienEtik";
		} else {
			return " order by Katalog.SystemId, Katalog.SignFort, Katalog.SignTeil3, Katalog.SortFolge, Medien.MedienEtik";
		}
	}
	
	/**
	 * public access to the original values
	 **/
	public HashMap<String, Object> getOriginal() {
		// Returns the inherited map itself, so a caller's changes alter the object's stored
		// original values.
		return this.original;
	}
	
}

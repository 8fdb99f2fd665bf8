/*
 * Maps the reminder table, which links a medium and a reader to a reminder date and fee along with
 * lending and return dates. It declares columns, indices and foreign keys for the base class and
 * adds two deletions by medium and reader. DoMahnFolge builds on this class for its joined
 * reminder queries.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;

import lib.common.Global;

public class DoMahnung extends DataObject {

	public final static String TABLE_NAME = "Mahnung";
	public final static AbstractAttribute[] attributes = {			
			A.MEDIEN_NI, A.LESER_NI, A.MAHNDATUM, A.MAHNGEBUEHR, new DateAttribute("Ausleihdatum", "AuslDatum"), new DateAttribute("Rückgabedatum", "Rueckgabe")
	};
	
	/**
	 * The first index spans medium, reader, lending date and reminder date; the second, led by
	 * reader, lists the reminder date with the extra argument 1.
	 */
	public final static Index[] indices = {
			new Index(new IndexItem[] {new IndexItem(A.MEDIEN_NI), new IndexItem(A.LESER_NI), new IndexItem("AuslDatum"), new IndexItem(A.MAHNDATUM)}, 1),
			new Index(new IndexItem[] {new IndexItem(A.LESER_NI), new IndexItem(A.MEDIEN_NI), new IndexItem(A.MAHNDATUM, 1)}, 0)
	};
	
	/**
	 * Each medium and reader number must refer to rows in Medien and Leser.
	 */
	public final static ForeignKey[] foreignKeys = {
			new ForeignKey(A.MEDIEN_NI, "Medien"),
			new ForeignKey(A.LESER_NI, "Leser")
	};
		
	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	
	public DoMahnung() {
		this(Global.getInstance());
	}
	
	
	public DoMahnung(DataObjectConstructionDetails details) {
		super(details);
	}
	

	public DoMahnung(Connection con) {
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
	 * Deletes the reminder rows for one medium and one reader; both values are ints, so the
	 * condition needs no quoting.
	 */
	public boolean deleteReaderMedia(int medNr, int leserNi) {
		return deleteFreeConditioned("MedienNi = " + medNr + " and LeserNi = " + leserNi);
	}

	
	/**
	 * Removes every reminder row of the reader, whatever the medium.
	 */
	public boolean deleteReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}

	
}

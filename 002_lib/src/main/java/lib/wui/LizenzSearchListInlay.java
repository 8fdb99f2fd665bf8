/*
 * Read-only column list of e-book usage keys, ordered by loan date. Each row joins the current
 * DoLizenz row with its catalog entry and reader, loaded on demand, into six cells: media type,
 * key, title, reader, loan date and return date. The column widths, headers and row cells must
 * stay in the same order.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.ColumnDataListInlay;

import java.util.Vector;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLizenz;
import lib.data.DoMedArt;

public class LizenzSearchListInlay extends ColumnDataListInlay {

	private DoLizenz doLizenz;
	private DoKata doKata;
	private DoAuslGru doAuslGru;
	private DoLeser doLeser;

	public LizenzSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}
	
	/**
	 * The six widths line up with the six headers in getColumnNames and the six cells in
	 * getRowObjects.
	 */
	protected void initCalledByColumnDataListArea() {
		setTitle(getAppResStr("Nutzungsschluessel"));
		Vector<Integer> widths = new Vector<Integer>();
		widths.add(10);
		widths.add(80);
		widths.add(200);
		widths.add(200);
		widths.add(40);
		widths.add(40);
		setPreferredColumnWidth(widths);
		// Licenses are added and lent from LizenzTable, so new, properties and copy stay hidden
		// here.
		buttonNew.setVisible(false);
		buttonProperties.setVisible(false);
		buttonCopy.setVisible(false);
	}
	
	/**
	 * The catalog and reader objects are built from the session-extended details and registered
	 * with the list; the returned DoLizenz is the cursor the list iterates, and getRowObjects
	 * reads from it.
	 */
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, GlobalInWui.getInstance());
		register( doKata = new DoKata(edocd) );
		register( doLeser = new DoLeser(edocd) );
		return doLizenz = new DoLizenz(docd);
	}

	protected String[] getColumnNames() {
		Vector<String> headers = new Vector<String>();
		headers.add( getAppResStr("MA") );
		headers.add( getAppResStr("Nutzungsschluessel") );
		headers.add( getAppResStr("Titel") );
		headers.add( getAppResStr("Leser") );
		headers.add( getAppResStr("Ausleihe") );
		headers.add( getAppResStr("Rueckgabe") );
		return headers.toArray( headers.toArray( new String[headers.size()] ) );
	}


	public String getWhereCondition() {
	    WhereCondition whereCondition = createWhereCondition();
	    // The condition is whatever the framework assembles from the current search input.
	    return whereCondition.toString();
	}

	 public String getOrderByFields() {
		 return "AuslDatum";
	 }
 
	 
	/**
	 * Defaults describe a key not yet tied to a catalog entry: media type at index 6 and a generic
	 * e-book title. When KATALOG_NI is, say, 42, catalog row 42 is loaded and its MedArtKb and
	 * RAKkurz replace both defaults; a LESER_NI of 0 or less leaves the reader cell empty.
	 */
	protected Object[] getRowObjects() {
		// index 6 is the eBook media type
		String medArtKb = DoMedArt.StaticShortDescriptions[6];
		String title = getAppResStr("unbestimmtes_eBook");
		if (doLizenz.getInt(A.KATALOG_NI) > 0) {
			doKata.load(doLizenz.getInt(A.KATALOG_NI));
			medArtKb = doKata.getText("MedArtKb");
			title = doKata.getText("RAKkurz");
		}
		String leser = "";
		if (doLizenz.getInt(A.LESER_NI) > 0) {
			doLeser.load(doLizenz.getInt(A.LESER_NI));
			leser = doLeser.getTitledFullNameWithAusweisIdAndAusgruNi();
		}
		Vector<Object> objects = new Vector<Object>();
		// The media-type short code becomes the display object supplied by GlobalInWui for that
		// code.
		objects.add( GlobalInWui.getInstance().getMedartObject(medArtKb) );
		objects.add( doLizenz.getLizenzSchlToPresent() );
		objects.add( title );
		objects.add( leser );
		objects.add( doLizenz.getDate("AuslDatum") );
		objects.add( doLizenz.getDate("Rueckgabe") );
		return objects.toArray( objects.toArray( new Object[objects.size()] ) );
	}
	

}

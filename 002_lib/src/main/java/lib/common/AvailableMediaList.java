/*
 * Writes an HTML list of the copies that can be lent now. A small table gives the date of the
 * list, then a header row is followed by one row per copy from a catalogue-and-media query that
 * leaves out copies on loan and copies marked as not available. The order comes from the value
 * given to set before the run.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import lib.data.DoKataMedia;

/**
 * The copies that can be lent now: not on loan and not marked as not available, sorted by
 * signature ("S") or title ("T").
 */
public class AvailableMediaList extends ListOutputThread {

	/**
	 * Order code from set; null until set is called.
	 */
	private String sort;

	public AvailableMediaList(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public String getFileName() {
		return "available" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void set(String sort) {
		this.sort = sort;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKataMedia doKataMedia = register(new DoKataMedia(docd));
		createOutputFileWithHeading(getLabel("Liste_verfuegbarer_Medien"), "Perpustakaan");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		out.writeTableRow(new String[] { getLabel("Stand") + ":", new DateString().getEditableDateStringShort() });
		out.endTable();
		out.writeln("<BR>");

		out.beginTable();
		out.beginRow();
		out.outTDb(getLabel("Signatur"));
		out.outTDb(getLabel("Titel"));
		out.outTDb(getLabel("Medien-Barcode"));
		out.outTDb(getLabel("Raum"));
		out.outTDb(getLabel("MA"));
		out.endRow();

		// A copy counts as available when NichtVfNi is null or 0. getCopyOrder gets true for every
		// sort value except "T", null included, so only "T" passes false.
		doKataMedia.openQuery(doKataMedia.getSelectString("join")
				+ " where Medien.MedienNi not in (select MedienNi from Ausleihe) and (Medien.NichtVfNi is null or Medien.NichtVfNi = 0)"
				+ " order by " + getCopyOrder(!"T".equals(sort)));
		// isToRun is checked before each row, so a stopped thread ends the loop early. The query,
		// table and file are still closed below, leaving a shorter but complete page.
		while (isToRun() && doKataMedia.nextRow()) {
			setStatusInformation(doKataMedia.getText("MedienEtik"));
			out.beginRow();
			out.outTDForContent(doKataMedia.getSignature());
			out.outTDForContent(doKataMedia.getRAKline1());
			out.outTDForContent(doKataMedia.getText("MedienEtik"));
			out.outTDForContent(doKataMedia.getText("RaumBez"));
			out.outTDForContent(doKataMedia.getText("MedArtKb"));
			out.endRow();
		}
		doKataMedia.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}

}

package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import lib.data.DoKataMedia;

/**
 * The copies that can be lent now: not on loan and not marked as not available, sorted by
 * signature ("S") or title ("T").
 */
public class AvailableMediaList extends HTMLOutputThread {

	private String sort;

	public AvailableMediaList(ExtendedSessionResources sessionResources) {
		super(sessionResources);
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}

	public String getFileName() {
		return "available" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void set(String sort) {
		this.sort = sort;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKataMedia doKataMedia = register(new DoKataMedia(docd));
		createOutputFile(getLabel("Liste_verfuegbarer_Medien"), "Perpustakaan");
		out.outputHeader();
		out.writeln("<H1>" + getLabel("Liste_verfuegbarer_Medien") + "</H1>");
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

		String order = "T".equals(sort) ? "Katalog.SortFolge, Medien.MedienEtik"
				: "Katalog.SystemId, Katalog.SignFort, Katalog.SignTeil3, Katalog.SortFolge, Medien.MedienEtik";
		doKataMedia.openQuery(doKataMedia.getSelectString("join")
				+ " where Medien.MedienNi not in (select MedienNi from Ausleihe) and (Medien.NichtVfNi is null or Medien.NichtVfNi = 0)"
				+ " order by " + order);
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

	private String getLabel(String key) {
		return Miscellaneous.getReplacement(sessionResources.getAppResStr(key));
	}

}

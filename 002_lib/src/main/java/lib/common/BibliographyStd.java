package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;

import java.io.File;

import lib.data.DoKata;

/**
 * The literature list of a catalogue search: the titles found, in title order, written into the
 * folder of the literature lists and shown in the browser; each entry is formatted by the
 * subclass.
 */
public abstract class BibliographyStd extends HTMLOutputThread {

	private String whereCondition;

	/**
	 * @param whereCondition the search condition on Katalog, empty for all titles
	 */
	public BibliographyStd(ExtendedSessionResources sessionResources, String whereCondition) {
		super(sessionResources);
		this.whereCondition = whereCondition;
		setOutputFolder(Global.getPerpustakaanUserDataDir() + File.separator + "Literaturlisten");
		presentInBrowserWhenDone();
	}

	public String getFileName() {
		return "Literaturliste" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKata doKata = register(new DoKata(docd));
		String title = sessionResources.getAppResStr("Literaturliste");
		createOutputFileWithHeading(title, "Perpustakaan");
		doKata.select("*", whereCondition, "SortFolge");
		while (isToRun() && doKata.nextRow()) {
			setStatusInformation(doKata.getText("RAKkurz"));
			outputEntry(doKata);
		}
		doKata.closeQuery();
		out.outputFooter();
		out.close();
	}

	/**
	 * Writes the entry of the current title.
	 */
	protected abstract void outputEntry(DoKata doKata);

}

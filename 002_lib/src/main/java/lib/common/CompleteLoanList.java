/*
 * Writes an HTML loan list ordered by title. Each row is one lent copy with its label, reader and
 * due date, and the title appears only on the first row of each run of copies of the same title. A
 * school or learning-aid library gets an extra class column. The loan-group, course and
 * reader-group filters come from fields the superclass holds.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import lib.data.DoAuslLeserKata;

/**
 * The loan list sorted by title: each title once, followed by its lent copies with reader and
 * due date. For a school library or learning aids the reader's class is shown too.
 */
public class CompleteLoanList extends CompleteLoanListStd {

	/**
	 * Controls both the Klasse header cell and the matching row cell, so the column count stays
	 * aligned.
	 */
	private boolean schoolOrLearnAid;

	public CompleteLoanList(ExtendedSessionResources sessionResources, boolean schoolOrLearnAid) {
		super(sessionResources);
		this.schoolOrLearnAid = schoolOrLearnAid;
	}

	public String getFileName() {
		return "loanByTitle" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoAuslLeserKata doAuslLeserKata = register(new DoAuslLeserKata(docd));
		// The output file is built here directly on the inherited writer and outputPath, so the
		// header and heading are written by hand.
		HtmlFile out = new HtmlFile(writer, outputPath, getLabel("Liste_ausgeliehener_Medien"), "Perpustakaan");
		out.outputHeader();
		out.writeln("<H1>" + getLabel("Liste_ausgeliehener_Medien") + "</H1>");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		out.writeTableRow(new String[] { getLabel("Stand") + ":", new DateString().getEditableDateStringShort() });
		// The year row appears only when a course choice with a non-empty Jahrgang is set.
		if (kursChoices != null && kursChoices.getJahrgang().length() > 0) {
			out.writeTableRow(new String[] { getLabel("Jahrgang") + ":", kursChoices.toString() });
		}
		out.endTable();
		out.writeln("<BR>");

		out.beginTable();
		out.beginRow();
		out.outTDb(getLabel("Titel"));
		out.outTDb(getLabel("Medien-Etikett"));
		out.outTDb(getLabel("Leser"));
		if (schoolOrLearnAid) {
			out.outTDb(getLabel("Klasse"));
		}
		out.outTDb(getLabel("Faellig"));
		out.endRow();

		// "T" asks for title order, which keeps a title's copies together; the blank title cells
		// below depend on that grouping.
		doAuslLeserKata.select(auslGruNi, kursChoices, leserGruNi, "T");
		// -1 makes the first row show its title unless its KatalogNi is itself -1.
		int lastKatalogNi = -1;
		while (isToRun() && doAuslLeserKata.nextRow()) {
			int katalogNi = doAuslLeserKata.getInt("KatalogNi");
			setStatusInformation(doAuslLeserKata.getText("RAKkurz"));
			out.beginRow();
			out.outTDForContent(katalogNi != lastKatalogNi ? doAuslLeserKata.getText("RAKkurz") : "");
			out.outTDForContent(doAuslLeserKata.getText("MedienEtik"));
			out.outTDForContent(doAuslLeserKata.getTitledFullName());
			if (schoolOrLearnAid) {
				out.outTDForContent(doAuslLeserKata.getText("AuslGruBz"));
			}
			out.outTDForContent(doAuslLeserKata.getDateFormattedWithShortYear("Rueckgabe"));
			out.endRow();
			lastKatalogNi = katalogNi;
		}
		doAuslLeserKata.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}

	/**
	 * Resource text for a key, passed through Miscellaneous.getReplacement.
	 */
	private String getLabel(String key) {
		return Miscellaneous.getReplacement(sessionResources.getAppResStr(key));
	}

}

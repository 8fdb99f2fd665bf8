/*
 * Writes an HTML report of loans, grouped by project and reader, into the user data folder.
 * runCore picks the projects: a positive number loads one project, zero reports loans without a
 * project, and a negative number walks every project in sort order. For each project, output
 * queries readers joined with their loans and media, optionally limited to one reader. It opens a
 * new heading block and item table whenever the reader or the project changes. The last reader and
 * project seen carry over between output calls, so a project's heading row is written only once.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.Miscellaneous;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoProjekt;

public class ProjectLoanList extends HTMLOutputThread {

	/**
	 * leserNi > 0 limits the report to one reader. projektNi > 0 selects one project, 0 selects
	 * loans without a project, and a negative value selects all projects.
	 */
	private int leserNi;
	private int projektNi;
	
	private DoLeser doLeserAM;
	private DoKata doKata;

	/**
	 * Markers for group changes, -1 until the first row is written. While lastLeserNi is -1,
	 * output has no open table to close.
	 */
	private int lastLeserNi;
	private int lastProjectNi;

	public ProjectLoanList(int leserNi, int projektNi,
			SessionResources sessionResources) {
		super(sessionResources);
		doLeserAM = new DoLeser();
		doKata = new DoKata();
		lastLeserNi = -1;
		lastProjectNi = -1;
		this.leserNi = leserNi;
		this.projektNi = projektNi;
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}

	@Override
	public String getFileName() {
		return "projectloan" + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	public void runCore(DataObjectConstructionDetails con) throws Exception {
		DoProjekt doProjekt = new DoProjekt();
		createOutputFile(R.getString("Projekt-Ausleihen"), "Perpustakaan");
		out.outputHeader();
		out.writeln("<H1>" + R.getString("Projekt-Ausleihen") + "</H1>");
		if (projektNi == 0) {
			output(0, R.getString("Ohne_Angabe"));
		} else if (projektNi > 0) {
			doProjekt.load(projektNi);
			output(projektNi, doProjekt.getText("ProjektBz"));
		} else {
			// A null filter selects every project, and each one runs its own query in output.
			doProjekt.select("*", (String) null, A.SORTPOS.getFieldName() + ", ProjektBz");
			while (doProjekt.nextRow()) {
				output(doProjekt.getIdentifyValueInt(), doProjekt
						.getText("ProjektBz"));
			}
			doProjekt.closeQuery();
		}
		// Closes the item table that output leaves open after its last row.
		out.endTable();
		out.outputFooter();
		out.close();
	}

	private void output(int projectNi, String projectBz) {
		// Builds the project clause. The reader clause is appended as a literal only when leserNi
		// is positive.
		WhereCondition wo = new WhereCondition(doLeserAM);
		wo.append("ProjektNi", projectNi);
		doLeserAM
		.openQuery("select * from ((Leser left join Ausleihe on Leser.LeserNi = Ausleihe.LeserNi) " 
				+ "left join Medien on Ausleihe.MedienNi = Medien.MedienNi)"
				+ " where " + wo.toString()
				+ (leserNi > 0 ? " and Leser.LeserNi = " + leserNi : "")
				+ " order by Nachname, Vorname, Leser.LeserNi");
		// isToRun lets the thread stop between rows. The query is still closed afterwards.
		while (isToRun() && doLeserAM.nextRow()) {
			// A new block starts when the reader changes, or when the project changes even for the
			// same reader. Example: reader 5 in project 2, then reader 5 in project 3, gives two
			// blocks.
			if (doLeserAM.getIdentifyValueInt() != lastLeserNi
					|| projectNi != lastProjectNi) {
				// The first block has nothing to close. Later blocks end the previous item table
				// first.
				if (lastLeserNi != -1) {
					out.endTable();
					out.println("<br>");
					if (false) {
						out.pageBreak();
					}
				}
				out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
				// Only the first block of a project gets the project row, because lastProjectNi is
				// updated after every row.
				if (projectNi != lastProjectNi) {
					out.writeTableRow(new String[]{R.getString("Projekt")+":", projectBz});
				}
				KeyValuePairAlpha[] kvps = {new KeyValuePairAlpha(R.getString("Name"), doLeserAM.getTitledFullName()), 
						new KeyValuePairAlpha(R.getString("Institution"), doLeserAM.getText("Institut")), 
						new KeyValuePairAlpha(R.getString("Stand"), new DateString().getEditableDateStringShort())};
				// The subheading rows sit in their own borderless table, which is closed before
				// the item table and its heading row are opened.
				writeSubheading(kvps);
				out.endTable();
				out.beginTable();
				outputTableHeading();
			}
			// The joined row supplies the loan and media columns. The catalogue record is loaded
			// separately for the title data.
			doKata.load(doLeserAM.getInt("KatalogNi"));
			setStatusInformation(doLeserAM.getText("Nachname"));
			out.beginRow();
			String s = doKata.getText("Autor");
			// Falls back to the editor when the author is empty.
			if (s.length() == 0) {
				s = doKata.getText("Herausgeb");
			}
			out.outTDForContent(s);
			out.outTDForContent(doKata.getText("Titel"));
			out.outTDForContent(doKata.getText("UntTitel"));
			out.outTD(doKata.getInt("ErschJahr"));
			out.outTDForContent(doKata.getSignature());
			out.outTDForContent(doKata.getText("MedArtKb"));
			out.outTDForContent(doLeserAM.getText("MedienEtik"));
			out.outTDForContent(new DateString(doLeserAM.getDate("AuslDatum"))
					.getEditableDateStringShort());
			out.outTDForContent(new DateString(doLeserAM.getDate("Rueckgabe"))
					.getEditableDateStringShort());
			out.outTD(doLeserAM.getInt("AnzVerl"));
			out.endRow();
			// Updated after each row, so the next row is compared against this reader and project.
			lastLeserNi = doLeserAM.getIdentifyValueInt();
			lastProjectNi = projectNi;
		}
		doLeserAM.closeQuery();
	}

	private void outputTableHeading() {
		out.beginRow();
		out.outTD("<B>" + getLabel("Autor") + " / "
				+ getLabel("Herausgeber") + "</B>");
		out.outTD("<B>" + getLabel("Titel") + "</B>");
		out.outTD("<B>" + getLabel("Untertitel") + "</B>");
		out.outTD("<B>" + getLabel("Ersch-Jahr") + "</B>");
		out.outTD("<B>" + getLabel("Signatur") + "</B>");
		out.outTD("<B>" + getLabel("MA") + "</B>");
		out.outTD("<B>" + getLabel("Medien-Barcode") + "</B>");
		out.outTD("<B>" + getLabel("Ausleihe") + "</B>");
		out.outTD("<B>" + getLabel("Rueckgabe") + "</B>");
		out.outTD("<B>" + getLabel("Verl") + "</B>");
		out.endRow();
		out.writeln("<TR></TR>");
	}

	private void writeSubheading(KeyValuePairAlpha[] kvps) {
		for (KeyValuePairAlpha kvp : kvps) {
			out.writeTableRow(new String[]{Miscellaneous.getReplacement(kvp.getKey()) + ":", kvp.getValue()});
		}
	}

	private String getLabel(String key) {
		// R.getString returns the key wrapped in exclamation marks when it is missing. The result
		// then goes through Miscellaneous.getReplacement, as the subheading keys do.
		return Miscellaneous.getReplacement(R.getString(key));
	}
}

/*
 * The setters collect the filters, and create stores the chosen titles and starts the thread. Its
 * runCore then writes an HTML file: first a header table of the active filters, then, for each
 * title, a heading, a table of its lent copies and a count. The loan group and the year filter
 * inside the SQL query. Courses are checked row by row with an extra query on the reader's
 * courses. A stop ends the output early, but the footer is still written and the file closed.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.util.Vector;

import lib.data.A;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLeserKurse;

/**
 * The lent copies of the chosen titles with their readers, optionally only readers of a loan
 * group, a year and of one of the given courses.
 */
public class KataLoanList extends ListOutputThread {

	/**
	 * Zero or less means readers of any loan group.
	 */
	private int auslGruNi;
	/**
	 * Empty means any year. The setter trims, so blanks also count as empty.
	 */
	private String jahrgang = "";
	/**
	 * Course codes. An empty vector means no course filter.
	 */
	private Vector<String> kurse = new Vector<String>();
	private Identifier[] katalogIds;

	public KataLoanList(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public String getFileName() {
		return "kataLoan" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void setAuslGruNi(int auslGruNi) {
		this.auslGruNi = auslGruNi;
	}

	public void setJahrgang(String jahrgang) {
		this.jahrgang = jahrgang.trim();
	}

	public void setKurse(Vector<String> kurse) {
		this.kurse = kurse;
	}

	/**
	 * Sets the titles and writes the list in the background; the browser shows it when done.
	 */
	public void create(Identifier[] katalogIds) {
		this.katalogIds = katalogIds;
		presentInBrowserWhenDone();
		start();
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKata doKata = register(new DoKata(docd));
		DoAuslLeserKata doAuslLeserKata = register(new DoAuslLeserKata(docd));
		DoLeserKurse doLeserKurse = register(new DoLeserKurse(docd));
		createOutputFileWithHeading(getLabel("Ausgeliehene_Exemplare"), "Perpustakaan");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		out.writeTableRow(new String[] { getLabel("Stand") + ":", new DateString().getEditableDateStringShort() });
		// Header rows appear only for the filters that are active.
		if (jahrgang.length() > 0) {
			out.writeTableRow(new String[] { getLabel("Jahrgang") + ":", jahrgang });
		}
		if (kurse.size() > 0) {
			out.writeTableRow(new String[] { getLabel("Kurse") + ":", String.join(", ", kurse) });
		}
		out.endTable();

		for (Identifier katalogId : katalogIds) {
			// A stop takes effect between titles, and the loop below also checks it for each row.
			if (!isToRun()) {
				break;
			}
			doKata.load(katalogId);
			setStatusInformation(doKata.getText("RAKkurz"));
			out.writeln("<H2>" + doKata.getRAKline1() + "</H2>");
			out.beginTable();
			out.beginRow();
			out.outTDb(getLabel("Medien-Etikett"));
			out.outTDb(getLabel("Leser"));
			out.outTDb(getLabel("Ausweis-Nummer"));
			out.outTDb(getLabel("Ausleihgruppe"));
			out.outTDb(getLabel("Jahrgang"));
			out.outTDb(getLabel("Faellig"));
			out.endRow();

			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAuslLeserKata);
			wc.append("Medien.KatalogNi", katalogId.getIntIdentifier());
			if (auslGruNi > 0) {
				wc.append("Leser.AuslGruNi", auslGruNi);
			}
			if (jahrgang.length() > 0) {
				wc.append("Leser.Jahrgang", jahrgang);
			}
			// The left join keeps readers whose loan group has no matching row. Rows are sorted by
			// surname, forename and media label.
			doAuslLeserKata.select("*", "((Ausleihe join Medien on Medien.MedienNi = Ausleihe.MedienNi)"
					+ " join Leser on Leser.LeserNi = Ausleihe.LeserNi) left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi",
					wc, "Leser.Nachname, Leser.Vorname, Medien.MedienEtik");
			// Counts only the rows that pass the course filter, so it can be smaller than the
			// number of rows the query returns.
			int count = 0;
			while (isToRun() && doAuslLeserKata.nextRow()) {
				// The course filter runs in Java and costs one extra query for each lent copy when
				// courses are given.
				if (kurse.size() > 0 && !takesOneOfTheCourses(doLeserKurse, doAuslLeserKata.getInt(A.LESER_NI))) {
					continue;
				}
				count++;
				out.beginRow();
				out.outTDForContent(doAuslLeserKata.getText("MedienEtik"));
				out.outTDForContent(doAuslLeserKata.getTitledFullName());
				out.outTDForContent(doAuslLeserKata.getText("AusweisId"));
				out.outTDForContent(doAuslLeserKata.getText("AuslGruBz"));
				out.outTDForContent(doAuslLeserKata.getText("Jahrgang"));
				out.outTDForContent(doAuslLeserKata.getDateFormattedWithShortYear("Rueckgabe"));
				out.endRow();
			}
			doAuslLeserKata.closeQuery();
			out.endTable();
			out.writeln("<P>" + count + " " + getLabel("Exemplare") + "</P>");
		}
		out.outputFooter();
		out.close();
	}

	/**
	 * Whether the reader takes one of the chosen courses (in the chosen year, if one is given).
	 */
	private boolean takesOneOfTheCourses(DoLeserKurse doLeserKurse, int leserNi) {
		// The reader's course rows, restricted to the chosen year if one is set, so a course taken
		// in another year does not count.
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeserKurse);
		wc.append(A.LESER_NI, leserNi);
		if (jahrgang.length() > 0) {
			wc.append(A.JAHRGANG, jahrgang);
		}
		boolean takes = false;
		doLeserKurse.select(A.KURS_KB.getFieldName(), wc);
		// Stops at the first match. With kurse {"M1", "D2"} and reader rows "E1", "D2", the loop
		// ends true on the second row.
		while (!takes && doLeserKurse.nextRow()) {
			takes = kurse.contains(doLeserKurse.getText(A.KURS_KB));
		}
		// The same DoLeserKurse is reused for every loan row, so its query is closed before the
		// next call.
		doLeserKurse.closeQuery();
		return takes;
	}

}

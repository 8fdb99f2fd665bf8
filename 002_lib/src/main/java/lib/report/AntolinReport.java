/*
 * Builds an HTML listing of the catalogue entries named in updatedIds, sorted by a composite key.
 * runCore first loads each identifier into one reused DoKata and copies the printed fields into
 * ReportSortId entries in sorter, then sorts them and writes a heading and one table row per entry
 * through the inherited out writer. Both loops check isToRun before each item and return at once
 * when it is false. The output folder and the timestamped name returned by getFileName are fixed
 * in the constructor.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.R;
import lib.data.DoKata;

public class AntolinReport extends HTMLOutputThread {
	private String fileName;
	private Vector<Identifier> updatedIds;
	
	/**
	 * One report row. Ordering uses only sortValue, so rows with equal keys compare as equal, and
	 * Collections.sort, being stable, keeps them in load order.
	 */
	class ReportSortId implements Comparable<ReportSortId> {
		private String sortValue;
		private String signature;
		private String klasse;
		private String rakzei;
		public ReportSortId(String sortValue, String signature, String klasse, String rakzei) {
			this.sortValue = sortValue;
			this.signature = signature;
			this.klasse = klasse;
			this.rakzei = rakzei;
		}
		
		/**
		 * Plain String comparison is lexicographic, so numeric parts sort as text: a key starting
		 * "10-" comes before one starting "9-".
		 */
		public int compareTo(ReportSortId anotherReportSortId) {
			return sortValue.compareTo(anotherReportSortId.sortValue);
		}		
	}
	/**
	 * Filled by the first loop of runCore and sorted in place before any output is written.
	 */
	private Vector<ReportSortId> sorter = new Vector<ReportSortId>();
	
	public AntolinReport(DesktopExtendedSessionResources sessionResources, Vector<Identifier> updatedIds) {
		super(sessionResources);
		this.updatedIds = updatedIds;
		// The pattern contains no colons or spaces, so the formatted time can sit inside a file
		// name. Its resolution is one second, so two reports started in the same second get the
		// same name.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		fileName = "antolin_" + df.format(new Date(System.currentTimeMillis())) + HtmlFile.HTML_FILE_EXTENSION;
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}

	public String getFileName() {
		return fileName;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKata doKata = new DoKata(docd);
		for(Identifier id: updatedIds) {
			if(isToRun() == false) {
				return;
			}
			// The same DoKata is reloaded for every id, so its values must be copied out, as the
			// ReportSortId fields are, before the next load.
			doKata.load(id);
			// The key joins SystemId, SignFort and TitelSF with hyphens; for example "A", "12" and
			// "Zoo" give "A-12-Zoo".
			String sortValue = doKata.getText("SystemId") + "-" +
					doKata.getText("SignFort") + "-" +
					doKata.getText("TitelSF");
			sorter.add(new ReportSortId(sortValue,
			                            doKata.getSignature(),
			                            doKata.getText("KlasseAnto"),
			                            doKata.getRAKline1()));
		}
		
		setStatusInformation(R.getString("Sortiere_..."));
		Collections.sort(sorter);
		
		createOutputFile(R.getString("Antolin-Abgleich"), "Perpustakaan");
		out.outputHeader();
	    out.writeln("<H1>" + R.getString("Antolin-Abgleich") + " " + (new DateString()).getEditableDateStringShort() + "</H1>");
	    
		out.beginTable();
		// The heading row must come after beginTable and before the data rows.
		outputTableHeading();

		for(ReportSortId title: sorter) {
			if(isToRun() == false) {
				return;
			}
			// The status line shows the title line of the row being written.
			setStatusInformation(title.rakzei);
			out.writeln("<TR VALIGN=TOP>");
			out.writeln("<TD>" + title.signature + "</TD>");
			out.writeln("<TD>" + title.klasse + "</TD>");
			out.writeln("<TD>" + title.rakzei + "</TD>");
			out.writeln("</TR>");
		}
		out.endTable();
		out.outputFooter();		
		out.close();
	}
	
	private void outputTableHeading() {
		out.writeln("<TR VALIGN=TOP>");
		out.writeln("<TD><B>" + R.getString("Signatur") + "</B></TD>");
		out.writeln("<TD><B>" + R.getString("Klasse") + "</B></TD>");
		out.writeln("<TD><B>" + R.getString("Titel") + "</B></TD>");
		out.writeln("</TR>");
		out.writeln("<TR></TR>");
	}

	private String getLabel(final String labelId) {
		return Miscellaneous.getReplacement(R.getString(labelId));
	}

}

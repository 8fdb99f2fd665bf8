/*
 * Builds an HTML report that counts, for each lending group, how many of its readers' loan rows
 * point at each catalog entry, and shows it in the browser. runCore opens the output file and then
 * calls out either for the one group chosen through set or for every group in SORTPOS and name
 * order. For each reader in the group, out walks that reader's loan rows, resolves each medium to
 * its KatalogNi and tallies it into a fresh Group and into the shared total. The HTML header and
 * title are written only when the first group with at least one title is reached. Each later
 * non-empty group closes the previous table and starts a new one after a page break.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.util.Miscellaneous;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoMedien;

public class GroupLendList extends InterruptibleBatchThread {
	private class Group {
		/**
		 * One catalog entry in a group's tally; amount starts at 1 because a Title is created only
		 * on the first loan found for that entry, and ordering is by the catalog sort key, so the
		 * report lists entries in that order.
		 */
		class Title implements Comparable<Title> {
			int katalogNi;
			String sort;
			String rak;
			int amount;

			public Title(int katalogNi, String sort, String rak) {
				this.katalogNi = katalogNi;
				this.sort = sort;
				this.rak = rak;
				this.amount = 1;
			}

			@Override
			public int compareTo(Title another) {
				return this.sort.compareTo(another.sort);
			}
		}

		String name;
		int countLeser;
		Vector<Title> titles = new Vector<Title>();
		
		public Group(String name) {
			this.name = name;
		}
		
		/**
		 * Linear search by catalog number: a match bumps its amount and returns false, while no
		 * match returns true and leaves adding the new Title to the caller; loans for catalog 7, 7
		 * and 9 end as 7 with amount 2 and 9 with amount 1.
		 */
		public boolean increaseNeedsNew(int katalogNi) {
			for (Title title : this.titles)	{
				if (title.katalogNi == katalogNi) {
					title.amount++;
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Accumulates across every group handled in one run, so its counts are sums over all groups,
	 * not a single group.
	 */
	private Group total = new Group("Total");
	private int auslGruNi;
	private String kursKb;
	private String jahrgang;
	private DoAuslLeserKata doAuslLeserKata;
	private DoAuslGru doAuslGru = new DoAuslGru();
	private DoLeser doLeser = new DoLeser();
	private DoAusl doAusl = new DoAusl();
	private DoMedien doMedien = new DoMedien();
	private DoKata doKata = new DoKata();
	private DoKurse doKurse;
	private HtmlFile out;
	private int leftMargin = 2;
	/**
	 * Stays true until a group with titles has been written; it decides between writing the
	 * document header and closing the previous table with a page break.
	 */
	private boolean first = true;

	public GroupLendList(DesktopExtendedSessionResources resources) {
		super(resources);
	}
	
	/**
	 * Must be called before the thread runs; an auslGruNi of zero or less selects all groups, and
	 * empty or null kursKb and jahrgang leave their report lines out.
	 */
	public void set(int auslGruNi, String kursKb, String jahrgang) {
		this.auslGruNi = auslGruNi;
		this.kursKb = kursKb;
		this.jahrgang = jahrgang;
	}
	
	public void runCore(DataObjectConstructionDetails details) throws Exception {
		out = new HtmlFile(Global.getPerpustakaanUserDataDir() + File.separatorChar + "grouplend", Global.isGerman() ? "Gruppenausleihliste" : "Group lend list", "Perpustakaan");
		if (auslGruNi > 0) {
			doAuslGru.load(auslGruNi);
			out(auslGruNi, doAuslGru.getText("AuslGruBz"));
		}
		else {
			// A null condition selects every group row; isToRun lets a stop request end the loop
			// between groups.
			doAuslGru.select("*", (String) null, A.SORTPOS.getFieldName()  + ", AuslGruBz");
			while (isToRun() && doAuslGru.nextRow()) {
				out(doAuslGru.getInt("AuslGruNi"), doAuslGru.getText("AuslGruBz"));
			}
			doAuslGru.closeQuery();
		}
		endTable();
		out.outputFooter();
		out.close();
		out.presentInBrowser();
	}
	
	private void outputTitle() {
		out.writeln("<TR VALIGN=TOP>");
		out.writeln("<TD COLSPAN=66><CENTER><FONT SIZE=+2><B>" + R.getString("Gruppenausleihliste") + "</B></FONT></CENTER></TD>");
		out.writeln("</TR>");
	}
	
	/**
	 * Uses doAuslGru's current row for the group label, which is the loaded group in the
	 * single-group path and the row being iterated in the all-groups path.
	 */
	private void out(int groupNi, String groupName) {
		Group group = new Group(groupName);
		doLeser.select("LeserNi", "AuslGruNi = " + groupNi);
		while (isToRun() && doLeser.nextRow()) {
			group.countLeser++;
			doAusl.select("*", "LeserNi = " + doLeser.getInt("LeserNi"));
			while (isToRun() && doAusl.nextRow()) {
				doMedien.load(doAusl.getInt("MedienNi"));
				int katalogNi = doMedien.getInt("KatalogNi");
				// The catalog row is loaded only when a new Title is needed, so repeated loans of
				// one entry cost a single catalog load per Group.
				if (group.increaseNeedsNew(katalogNi)) {
					doKata.load(katalogNi);
					group.titles.add(group.new Title(katalogNi, doKata.getText("SortFolge"), doKata.getText("RAKkurz")));
				}
				if (total.increaseNeedsNew(katalogNi)) {
					doKata.load(katalogNi);
					total.titles.add(group.new Title(katalogNi, doKata.getText("SortFolge"), doKata.getText("RAKkurz")));
				}
			}
			doAusl.closeQuery();
		}
		doLeser.closeQuery();
		
		// A group whose readers have no loans writes nothing and leaves first unchanged.
		if (group.titles.size() > 0) {
			if (first) {
				out.outputHeader();
				beginTable();
				outputTitle();
				out.writeln("<br>");
			}
			else {
				endTable();
				out.writeln("<br>");
				out.pageBreak();
				beginTable();
			}
			first = false;
			Collections.sort(group.titles);
			// The group heading is shown only when no course is set and a specific group number
			// was passed.
			if ((kursKb == null || kursKb.length() == 0) && groupNi > 0) {
				out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90><B>" + getLabel("Ausleihgruppe") 
						+ ": " + doAuslGru.getText("AuslGruBz") + " (" + group.countLeser + " " + getLabel("Leser") + ")</B></TD></TR>");
			}
			if (jahrgang != null && jahrgang.length() > 0) {
				out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90>" + getLabel("Jahrgang") 
						+ ": " + jahrgang + "</TD></TR>");
			}
			if (kursKb != null && kursKb.length() > 0) {
				// The course object is created once on first need and reloaded for each group with
				// the same course key and year.
				if (doKurse == null) {
					doKurse = new DoKurse();
				}
				doKurse.load(kursKb, jahrgang);
				out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90>" + getLabel("Kurs") 
					+ ": " + doKurse.getText("KursBez") + "</TD></TR>");
			}
			out.writelnNonConverted("<TR><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=96><FONT SIZE=2>&nbsp;</FONT></TD></TR>");
			out.writeln("<TR VALIGN=TOP>");
			out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
			out.writeln("<TD COLSPAN=3 ALIGN=RIGHT><B>" + getLabel("Anzahl") + "</B></TD>");
			out.writeln("<TD COLSPAN=1> </TD>");
			out.writeln("<TD COLSPAN=60><B>" + getLabel("Titel") + "</B></TD>");
			out.writeln("</TR>");
			for (Group.Title title : group.titles) {
				out.writeln("<TR VALIGN=TOP>");
				out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
				out.writeln("<TD COLSPAN=3 ALIGN=RIGHT>" + title.amount + "</TD>");
				out.writeln("<TD COLSPAN=1> </TD>");
				out.writeln("<TD COLSPAN=60>" + title.rak + "</TD>");
				out.writeln("</TR>");
			}
		}
		
		// Keeps total ordered by sort key after each group has been merged in.
		Collections.sort(total.titles);
	}
	
	private String getLabel(String key) {
		// Looks the key up in the resource bundle and passes the text through the library's
		// replacement step before it is written.
		return Miscellaneous.getReplacement(R.getString(key));
	}
	
	/**
	 * Opens a table whose first row holds 66 one-percent cells, giving a fixed column grid that
	 * the COLSPAN values of later rows refer to.
	 */
	private void beginTable() {
		out.writeln("<TABLE ALIGN=BLEEDLEFT WIDTH=100% CELLSPACING=0 CELLPADDING=0 BORDER=0>");
		out.writeln("<TR>");
		for (int i = 0; i < 66; i++) {
			out.writeln("<TD WIDTH=1%></TD>");
		}
		out.writeln("</TR>");
	}

	private void endTable() {
		out.writeln("</TABLE>");
	}

}

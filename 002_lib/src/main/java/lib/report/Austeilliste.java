/*
 * Produces an HTML distribution list for one plan (bedarfPlNi). It writes a header block with the
 * date and the plan's Schuljahr. Then, for each AuslGrupp row that is linked in KatAuslgru, it
 * writes the group name with its reader count and lists the linked titles that have a plan
 * position. The layout switches between setDefaultProportion(null) with beginTableNormal for
 * parameter blocks and prop1 with beginTable for list rows, and every table opened is closed with
 * endTable. The notFirstAuslGru flag keeps the page-break branch from firing before the first
 * group. The finished page is handed to presentInBrowser.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoKatAuslgru;

public class Austeilliste extends ProportionalListReportByHtml {
	/**
	 * Two columns weighted 10 to 3, used for the title and ISBN in each row.
	 */
	private static final int[] prop1 = new int[]{10, 3};
	/**
	 * Column span used by the full-width rule rows and spacer rows.
	 */
	private static final int propSumMax = 14;
	/**
	 * Both entries stay at their default of zero; no static block changes them here.
	 */
	private static final int[] allign1 = new int[2];

	private int bedarfPlNi;
	private boolean pageBreakEachGroup;
	/**
	 * Set after the first group is written, so only later groups trigger the page-break branch.
	 */
	private boolean notFirstAuslGru = false;
	
	public Austeilliste(final DesktopExtendedSessionResources sessionResources, final int bedarfPlNi, boolean pageBreakEachGroup) throws IOException {
		super(sessionResources, Global.getPerpustakaanUserDataDir()+ File.separator + "Austeilliste", R.getString("Austeilliste"), "Perpustakaan");
		this.bedarfPlNi = bedarfPlNi;
		this.pageBreakEachGroup = pageBreakEachGroup;
		
		setLeftMargin(4);		
		setRightMargin(0);
	}

	public void runCore(DataObjectConstructionDetails docd) {
		DoBedarfPl doBedarfPl = new DoBedarfPl(docd);
		DoBedarPos doBedarPos = new DoBedarPos(docd);
		doBedarfPl.load(bedarfPlNi);

		beginHtml();
		outputTitle(R.getString("Austeilliste"));
		
		setDefaultProportion(null);
		beginTableNormal();
		outputParameter(R.getString("Stand"), (new DateString()).getEditableDateStringShort());
		outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
		endTable();

		setDefaultProportion(prop1);
		beginTable();

		DoAuslGru doAuslGru = new DoAuslGru();
		DoKatAuslgru doKatAuslgru = new DoKatAuslgru();
		
		// Only groups with at least one catalogue link are selected, ordered by sort position and
		// then by name.
		doAuslGru.select("*",
		                 "AuslGruNi in (select AuslGruNi from KatAuslgru)",
		                 A.SORTPOS.getFieldName() + ", AuslGruBz");
		printEmptyRow(1);
		
		while(isToRun() && doAuslGru.nextRow()) {
			// With one page per group, the current table is closed, a page break is written, and
			// the title and parameter block are repeated so that each page carries its own header.
			if(notFirstAuslGru  && pageBreakEachGroup) {
				endTable();
				out.pageBreak();
				outputTitle(R.getString("Austeilliste"));
				setDefaultProportion(null);
				beginTableNormal();
				outputParameter(R.getString("Stand"), (new DateString()).getEditableDateStringShort());
				outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
				endTable();

				setDefaultProportion(prop1);
				beginTable();
				printEmptyRow(1);
			}
			
			notFirstAuslGru = true;

			// Without page breaks, a horizontal rule separates the groups instead.
			if(!pageBreakEachGroup) {			
				printHLineInTable();
			}			
			setStatusInformation(doAuslGru.getText("AuslGruBz"));
			// The reader count for the group's id is shown in parentheses after the group name.
			println(new String[] { doAuslGru.getText("AuslGruBz") + " (" +
			                       Global.getInstance().getDataManager().countLeser(doAuslGru.getIdentifyValueInt()) + " Sch\u00fcler)"}, prop1, allign1);

			// Only titles whose Katalog.SperrKatNi is 0 are listed, in SortFolge order. The group
			// id is concatenated into the SQL as an int.
			doKatAuslgru.openQuery(
			   "select * from KatAuslgru " +
			   "left join Katalog on Katalog.KatalogNi = KatAuslgru.KatalogNi " +
			   "where AuslGruNi = " + doAuslGru.getIdentifyValueInt() + " and Katalog.SperrKatNi = 0 " +
			   "order by Katalog.SortFolge");

			printEmptyRow(1);
			
			while(doKatAuslgru.nextRow()) {
				// A title is printed only when a plan position exists for this plan, group and
				// title and its NUTZUNGSDAUER value is above zero. A title with no position is
				// skipped.
				if(doBedarPos.load(bedarfPlNi, doAuslGru.getIdentifyValueInt(), doKatAuslgru.getInt("KatalogNi")) &&
				   doBedarPos.getInt(A.NUTZUNGSDAUER) > 0) {
					println(new String[] {doKatAuslgru.getText("RAKkurz"),
					                      doKatAuslgru.getText("ISBN")}, prop1, allign1);           
				}
			}
			// The per-group query is closed before the next group opens it again on the same
			// object.
			doKatAuslgru.closeQuery();
		}
		doAuslGru.closeQuery();
		endTable();
			
		endHtml();
		
		presentInBrowser();
	}

	private void printHLineInTable() {
		out.writeln("<tr><td colspan=\"" + propSumMax + "\" ><hr></td></tr>");
	}
	
	private void printEmptyRow(int amount) {
		for(int i = 0; i < amount; i++)
			out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");		
	}


}

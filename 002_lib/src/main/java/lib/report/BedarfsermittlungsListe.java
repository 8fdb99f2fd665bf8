/*
 * Builds an HTML requirement-planning form for one plan. The title comes from BedarfPlBz, with a
 * fallback when it is empty, followed by a date and Schuljahr header. Then come one section per
 * Fachbereich in sort order, each on its own page, and a final section for id 0. outFachbereich
 * lists each catalogue title that is linked to a group, showing price, place and publisher, ISBN,
 * media type, and out-of-print and lock notes. It then writes one row per linked group with the
 * planned years and purchase flag, or underscore blanks where none are set. The data objects are
 * fields created in runCore and shared with outFachbereich, which reads the current row of
 * doFachber for sections above 0.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.StandardDecimalFormat;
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
import lib.data.DoFachber;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;

public class BedarfsermittlungsListe extends ProportionalListReportByHtml {
	/**
	 * Two columns for the Fachbereich parameter line.
	 */
	private static final int[] prop0 = new int[]{16, 35};
	/**
	 * Title and price row; also reused with an empty second cell for note lines.
	 */
	private static final int[] prop1 = new int[]{44, 7};
	/**
	 * Four columns per group row: indent, group name, years of use, purchase.
	 */
	private static final int[] prop2 = new int[]{3, 12, 14, 21};
	/**
	 * Place and publisher, ISBN, media type.
	 */
	private static final int[] prop3 = new int[]{25, 15, 10};
	/**
	 * Column span for full-width rule and spacer rows.
	 */
	private static final int propSumMax = 52;
	private static final int[] allign1 = new int[2];
	private static final int[] allign2 = new int[4];
	private static final int[] allign3 = new int[3];
	
	private int bedarfPlNi;

	private DoBedarfPl doBedarfPl;
	private DoFachber doFachber;
	private DoKata doKata;
	private DoMedArt doMedArt;
	private DoKatAuslgru doKatAuslgru;
	private DoAuslGru doAuslGru;
	private DoBedarPos doBedarPos;
	private DoSperrKat doSperrKat;

	static {
		// Only the second, price column of two-column rows gets a non-default alignment value.
		allign1[1] = 2;
	}
	
	public BedarfsermittlungsListe(DesktopExtendedSessionResources sessionResources, final int bedarfPlNi) throws IOException {
		super(sessionResources, Global.getPerpustakaanUserDataDir() + File.separator + "Bedarfsliste", R.getString("Bedarfsplanung"), "Perpustakaan");
		this.bedarfPlNi = bedarfPlNi;
		
		setLeftMargin(4);		
		setRightMargin(0);
	}

	public void runCore(DataObjectConstructionDetails docd) {
		doBedarfPl = new DoBedarfPl(docd);
		doFachber = new DoFachber(docd);
		doKata = new DoKata(docd);
		doMedArt = new DoMedArt(docd);
		doKatAuslgru = new DoKatAuslgru(docd);
		doAuslGru = new DoAuslGru(docd);
		doBedarPos = new DoBedarPos(docd);
		doSperrKat = new DoSperrKat(docd);

		beginHtml();
		
		doBedarfPl.load(bedarfPlNi);
		String title = doBedarfPl.getText("BedarfPlBz");
		// An empty plan name falls back to the generic report title.
		if(title.length() == 0) {
			title = R.getString("Bedarfsplanung");
		}		
		outputTitle(title);

		setDefaultProportion(null);
		beginTableNormal();
		outputParameter(R.getString("Stand"), (new DateString()).getEditableDateStringShort());
		outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
		endTable();

		
		int countFachber = 0;
		doFachber.select("*", (WhereCondition)null, A.SORTPOS.getFieldName() + ", FachberBz");
		while(doFachber.nextRow()) {
			// The pre-increment makes the first section 1, so the page break and the leading rule
			// appear only from the second section on.
			if(++countFachber > 1) {
				out.pageBreak();
			}
			beginTable();
			if(countFachber > 1) {
				printHLineInTable();
			}			
			outFachbereich(doFachber.getIdentifyValueInt());
			endTable();
		}
		
		// Titel ohne Fachbereich
		out.pageBreak();
		// This section always starts a new page, even when no Fachbereich rows were selected.
		beginTable();
		printHLineInTable();		
		// Passing 0 selects the "ohne" label and the FachberNi = 0 condition in the title query.
		outFachbereich(0);

		// Closed only after the 0 section, which does not read doFachber.
		doFachber.closeQuery();
		
		endTable();
		endHtml();
		
		presentInBrowser();
	}

	private void outFachbereich(final int fachberNi) {
		setDefaultProportion(prop0);
		// Any id above 0 is treated as a real Fachbereich whose name is read from the current
		// doFachber row.
		if(fachberNi > 0) {
			outputParameter(R.getString("Fachbereich"), "<b>" + doFachber.getText("FachberBz") + "<b>");
		} else {
			outputParameter(R.getString("Fachbereich"), "<b>" + R.getString("ohne") + "<b>");			
		}
 		// A null FachberNi matches in every call, so such titles appear in each section as well as
 		// in the final one. Only titles linked in KatAuslgru are selected.
 		doKata.select("*",
 		              "(FachberNi is null or FachberNi = " + fachberNi + ") and KatalogNi in (select KatalogNi from KatAuslgru)");
 		while(isToRun() && doKata.nextRow()) {
 			doMedArt.load(doKata.getText("MedArtKb"));
			printHLineInTable();
			setStatusInformation(doKata.getText("RAKkurz"));
			println(new String[] { doKata.getText("RAKkurz"),
			                        StandardDecimalFormat.getInstance().format(doKata.getDouble("NormPreis")) + " " + '\u0080'},
			         prop1, allign1);

			// ": publisher" is appended only when the publisher is non-empty; for example, "Ort"
			// and "Nord" give "Ort: Nord", and an empty publisher gives just "Ort".
			String verlagComplete = doKata.getText("Verlagsort");
			String verlag = doKata.getText("Verlag");
			if(!verlag.equals("")) {
				verlagComplete += ": " + verlag;
			}
			
			println(new String[] { verlagComplete, doKata.getText("ISBN"),
			                       doMedArt.getText("MedArtBz")}, prop3, allign3);
			
			if(doKata.getBoolean("Vergriffen")) {
				println(new String[] { "Achtung: Titel ist vergriffen!", ""}, prop1, allign1);
			}
			
			// A lock line is printed only for an id above 0, using the loaded category's name.
			int sperrKatNi = doKata.getInt("SperrKatNi");
			
			if(sperrKatNi > 0) {
				doSperrKat.load(sperrKatNi);
				println(new String[] { doSperrKat.getText("SperrKatBz"), ""}, prop1, allign1);
			}
			
			// The linked groups are ordered by position and then by group name.
			doKatAuslgru.openQuery(" select * from KatAuslgru " +
			     "left join AuslGrupp on KatAuslgru.AuslGruNi = AuslGrupp.AuslGruNi " +
			     "where KatalogNi = " + doKata.getIdentifyValueInt() + 
			     " order by position, AuslGruBz");

			 
			while(doKatAuslgru.nextRow()) {
				// Each group starts with 0 years and the title's NurKauf flag. Both values are
				// replaced by the plan position's values when one exists.
				int nutzDauer = 0;
				boolean kauf = doKata.getBoolean("NurKauf");
				doAuslGru.load(doKatAuslgru.getInt("AuslGruNi"));
				if(doBedarPos.load(bedarfPlNi, doKatAuslgru.getInt("AuslGruNi"), doKata.getIdentifyValueInt())) {
					nutzDauer = doBedarPos.getInt(A.NUTZUNGSDAUER);
					kauf = doBedarPos.getBoolean("KaufVerm");
				}
        		// A value of 0 years prints a blank "___"; otherwise the number follows "__", so 3
        		// gives "Nutzung: __3 Jahr(e)". A false purchase flag prints a blank.
        		println(new String[] {
        				              "", doAuslGru.getText("AuslGruBz"),
        				              (nutzDauer == 0 ? "Nutzung: ___ Jahr(e)" : "Nutzung: __" + String.valueOf(nutzDauer) + " Jahr(e)"),
        				              (kauf ? "Kauf: Ja" : "Kauf: ____")
        				              }, prop2, allign2);
			}
			doKatAuslgru.closeQuery();
		} 		
		doKata.closeQuery();

	}

	private void printHLineInTable() {
		out.writeln("<tr><td colspan=\"" + propSumMax + "\" ><hr></td></tr>");
	}
	
	private void printEmptyRow(int amount) {
		for(int i = 0; i < amount; i++)
			out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");		
	}

	
}

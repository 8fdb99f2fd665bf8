/*
 * Produces the "bookreturn" HTML report of media due back, filtered by catalog entries, Jahrgang,
 * Kurs and a latest return date, and opens it in the browser. runCore writes two sections from one
 * where condition: DoAuslLeserKata rows with a media label column, then DoAuslKLeserKata rows with
 * the LeihCode in each heading. Within a section, rows are grouped by catalog number, Jahrgang and
 * Kurs. Each group gets headings, its own table, a Summe line when it has more than one row, and a
 * page break before the next group. The grouping state lives in fields shared by runCore and the
 * headline helpers.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import java.sql.Date;

import lib.data.DoAuslKLeserKata;
import lib.data.DoAuslLeserKata;
import lib.wui.GlobalInWui;

public class ReturnList2 extends HTMLOutputThread {

	/**
	 * Optional filter; null or empty adds no catalog condition, and several ids are OR-ed inside
	 * one bracket.
	 */
	private Identifier[] katalogIds;
	private String jahrgang;
	private Date returnDate;  
	private DoAuslLeserKata doAuslLeserKata;
	private DoAuslKLeserKata doAuslKLeserKata;
	/**
	 * Null means no row has been written yet in the current section, so the first row opens
	 * headings instead of closing a group.
	 */
	private String lastJahrgang= null;
	private Identifier kursId;
	private String actualJahrgang;
	private String lastKurs= null;
	private int lastKatalogNi;
	/**
	 * Rows in the current group; printed as Summe only when above one.
	 */
	private int counter;
	private String actualKurs;


	public ReturnList2(DesktopExtendedSessionResources sessionResources, Identifier[] katalogIds, String jahrgang,
			Identifier kursId, Date returnDate) {
		
		super(sessionResources);

		this.katalogIds= katalogIds;
		this.jahrgang= jahrgang;
		this.kursId= kursId;
		this.returnDate= returnDate;
		
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}
	

	public String getFileName() {
		return "bookreturn";
	}

	
	public void runCore(DataObjectConstructionDetails details) throws Exception {
				
		
		// When dynamic computing is on, return dates are recomputed first, so the Rueckgabe filter
		// and column see the updated values.
		if (Global.getInstance().getDataManager().isDynamicReturnDateComputing()) {
			setStatusInformation(R.getString("Rueckgabedatum_aktualisieren"));
			Global.getInstance().getDataManager().actualizeReturnDate(GlobalInWui.getInstance());
		}		

		doAuslLeserKata= new DoAuslLeserKata(details);
		doAuslKLeserKata= new DoAuslKLeserKata(details);

    	
		createOutputFile(R.getString("Zurueckzugebende_Medien"), "Perpustakaan");
		out.outputHeader();
		out.writeln("<H1>"+getLabel("Zurueckzugebende_Medien")+"</H1>");
		  
		out.writeln("<table>");
		if (jahrgang!=null && !"".equals(jahrgang))
			out.writeTableRow(new String[] {getLabel("Jahrgang"), jahrgang});
		if (kursId!=null && !kursId.isRepresentativeForNothing())
			out.writeTableRow(new String[] {getLabel("Kurs"), kursId.getStringIdentifier()});
		if (returnDate!=null)
			out.writeTableRow(new String[] {getLabel("Bis"), new DateString(sessionResources.getLocale(), returnDate).getEditableDateString()});
		out.writeln("</table>");
		
    	counter = 0;

    	WhereCondition wc= new WhereCondition(doAuslLeserKata);
		if (katalogIds!=null && katalogIds.length>0) {
			wc.openBracket();
			wc.append("Katalog.KatalogNi = "+katalogIds[0].getIntIdentifier());
			for (int i= 1; i<katalogIds.length; i++) {
				wc.appendOr("Katalog.KatalogNi = "+katalogIds[i].getIntIdentifier());
			}
			wc.closeBracket();
		}
		if (jahrgang!=null && jahrgang.length()>0)
			wc.append("Leser.Jahrgang = '"+jahrgang.replace("'", "''")+"'");
		if (kursId!=null && !kursId.isRepresentativeForNothing())
			wc.append("LeserKurse.KursKb = '"+kursId.getStringIdentifier().replace("'", "''")+"'");
		// Keeps loans whose return date is on or before returnDate.
		if (returnDate!=null)
			wc.append("Rueckgabe", "<=", returnDate);

		setStatusInformation(R.getString("Sortiere_..."));
		
		// Sorting by SortFolge, catalog, Jahrgang and Kurs ahead of the names makes each group one
		// contiguous run, which the group-change test below depends on.
		doAuslLeserKata.openQuery(doAuslLeserKata.getSelectStringKurse()+
				" where "+wc.toString()+
				" order by SortFolge,"+
				" Katalog.KatalogNi, Leser.Jahrgang, LeserKurse.KursKb, Nachname, Vorname");
		while (doAuslLeserKata.nextRow()) {
			actualJahrgang= doAuslLeserKata.getText("Jahrgang");
			actualKurs = doAuslLeserKata.getText("KursKb");
			
			if (lastJahrgang==null) { 
				newHeadlines();
			}
			else {
				// A change in any of the three keys first closes the old group, whose count is
				// still in counter, then resets it. The new headings take their title from the
				// current row.
				if ( 
						doAuslLeserKata.getInt("KatalogNi") != lastKatalogNi
						|| !actualJahrgang.equals(lastJahrgang) 
						|| !actualKurs.equals(lastKurs)) {
					groupChange();
					counter = 0;
				}
			}
			counter++;

			out.writeln("<TR VALIGN=TOP>");
			out.writeln("<TD>"+doAuslLeserKata.getTitledFullName()+"</TD>");
			out.writeln("<TD>"+doAuslLeserKata.getText("AusweisId")+"</TD>");
			out.writeln("<TD>"+doAuslLeserKata.getText("MedienEtik")+"</TD>");
			out.writeln("<TD ALIGN=RIGHT>"+(new DateString(doAuslLeserKata.getDate("Rueckgabe"))).getEditableDateStringShort()+"</TD>");
			out.writeln("</TR>");
			// The keys are stored after output, so the next row is compared with this one.
			lastJahrgang = actualJahrgang;
			lastKurs = actualKurs;
			lastKatalogNi= doAuslLeserKata.getInt("KatalogNi");
		}
		doAuslLeserKata.closeQuery();
				  
		// Closes the last group's table and prints its count; groupChange only does this for
		// groups followed by another.
		endTable();
		if (counter>1) {
			out.writeln("<br>");
			out.writeln(R.getString("Summe")+": "+counter);
		}

		
		
		  
    	// Resetting the sentinel makes the second section open with fresh headings. It reuses the
    	// same filter text, so its query must offer the same column names.
    	lastJahrgang= null;
    	counter = 0;

		setStatusInformation(R.getString("Sortiere_..."));

		// Here Jahrgang and Kurs sort ahead of SortFolge and catalog, so groups follow class and
		// course first; the group test itself is unchanged.
		doAuslKLeserKata.openQuery(doAuslKLeserKata.getSelectStringKurse()+
				" where "+wc.toString()+
				" order by "+
				"Leser.Jahrgang, LeserKurse.KursKb, SortFolge, AuslK.KatalogNi, Nachname, Vorname");
		
		
		while (doAuslKLeserKata.nextRow()) {

			int katalogNi = doAuslKLeserKata.getInt("KatalogNi");
			actualJahrgang= doAuslKLeserKata.getText("Jahrgang");
			actualKurs = doAuslKLeserKata.getText("KursKb");

			if (lastJahrgang==null) { newHeadlinesK(); }
			else {
				if ((katalogNi != lastKatalogNi)
						|| !actualJahrgang.equals(lastJahrgang) 
						|| !actualKurs.equals(lastKurs)) {
					groupChangeK();
					counter = 0;
				}
			}
			counter++;

			out.writeln("<TR VALIGN=TOP>");
			out.writeln("<TD>"+doAuslKLeserKata.getTitledFullName()+"</TD>");
			out.writeln("<TD>"+doAuslKLeserKata.getText("AusweisId")+"</TD>");
			out.writeln("<TD ALIGN=RIGHT>"+(new DateString(doAuslKLeserKata.getDate("Rueckgabe"))).getEditableDateStringShort()+"</TD>");
			out.writeln("</TR>");
			lastJahrgang= actualJahrgang;
			lastKurs = actualKurs;
			lastKatalogNi= katalogNi;
		}  // while
		
		doAuslKLeserKata.closeQuery();
		
		endTable();
		if (counter>1) {
			out.writeln("<br>");
			out.writeln(R.getString("Summe")+": "+counter);
		}
		
		out.outputFooter();
		out.close();
		out.presentInBrowser();
	}

	
	
	/**
	 * Ends the finished group's table, adds its count, breaks the page and opens the next group's
	 * headings; the caller resets counter afterwards.
	 */
	private void groupChange() {
		endTable();
		if (counter>1) {
			out.writeln("<br>");
			out.writeln(R.getString("Summe")+": "+counter);
		}
		out.pageBreak();
		newHeadlines();
	}
	
	
	
	/**
	 * Uses the fields set for the current row and doAuslLeserKata's current row, so it must run
	 * after nextRow and before the last* fields are updated.
	 */
	private void newHeadlines() {
		out.writeln("<br>");
		out.writeln("<b>"+
				getLabel("Jahrgang")+" "+actualJahrgang+
				", "+ 
				getLabel("Kurs")+" "+actualKurs+
				"</b><br>");
		out.writeln("<b>"+getLabel("Zurueckzugeben")+
				": "+doAuslLeserKata.getRAKline1()+"</b><br>");
		out.writeln("<br>");
		
		beginTable();

		out.writeln("<TR VALIGN=TOP >");
		out.writeln("<TH><B>"+getLabel("Leser")+"</B></TH>");
		out.writeln("<TH><B>"+getLabel("Ausw.-Nr.")+"</B></TH>");
		out.writeln("<TH><B>"+getLabel("Medien-Etikett")+"</B></TH>");
		out.writeln("<TH ALIGN=RIGHT ><B>"+getLabel("Faellig")+"</B></TH>");
		out.writeln("</TR>");
	}
	
	
		

	private void groupChangeK() {
		endTable();
		if (counter>1) {
			out.writeln("<br>");
			out.writeln(R.getString("Summe")+": "+counter);
		}
		out.pageBreak();
		newHeadlinesK();
	}
	
	
	
	/**
	 * Same layout as newHeadlines for the second section, adding the row's LeihCode and dropping
	 * the media label column.
	 */
	private void newHeadlinesK() {
		out.writeln("<br>");
		out.writeln("<b>"+
				getLabel("Jahrgang")+" "+actualJahrgang+
				", "+ 
				getLabel("Kurs")+" "+actualKurs+
				"</b><br>");
		out.writeln("<b>"+getLabel("Zurueckzugeben")+
			": "+doAuslKLeserKata.getRAKline1()+"</b> ("+doAuslKLeserKata.getText("LeihCode")+")<br>");
		out.writeln("<br>");
		
		beginTable();

		out.writeln("<TR VALIGN=TOP >");
		out.writeln("<TH><B>"+getLabel("Leser")+"</B></TH>");
		out.writeln("<TH><B>"+getLabel("Ausw.-Nr.")+"</B></TH>");
		out.writeln("<TH ALIGN=RIGHT ><B>"+getLabel("Faellig")+"</B></TH>");
		out.writeln("</TR>");
	}
	
	
	
	
	protected String getLabel(String id) {
		return Miscellaneous.getReplacement(sessionResources.getAppResStr(id));
	}
	
	/**
	 * The border width comes from getBorder of the base thread.
	 */
	protected void beginTable() {
		out.writeln("<TABLE style=\"text-align: left; width: 100%;\" border=\""+(getBorder())+"\" cellpadding=\"3\" cellspacing=\"2\">");
	}
	
	protected void endTable() {
		out.writeln("</TABLE>");
	}	

}

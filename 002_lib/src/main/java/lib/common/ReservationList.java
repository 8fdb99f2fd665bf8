/*
 * Writes an HTML file named "reservations" listing reservations joined with their catalog entry
 * and reader, newest bound optional through set. runCore opens the file and lays down a fixed grid
 * of narrow cells. It then writes the title, the column headings and one row per reservation
 * before closing the table and the file. Every column is a COLSPAN over that grid, so the width
 * constants fix the column proportions. The HtmlFile is held in a field because the private
 * helpers write to it; they are only valid while runCore runs.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.FileOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import lib.data.DoKata;

public class ReservationList extends FileOutputThread {

	  private static final SimpleDateFormat presentationFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");

	  /**
	   * Column widths in grid cells. Together with the four-cell margin and five one-cell
	   * separators they add up to COL_COUNT: 4+12+1+35+1+25+1+15+1+22+1+15 = 133.
	   */
	  private static final int SIGNATURE_STRING_SIZE=12;
	  private static final int RAK_STRING_SIZE=35;
	  private static final int NACHNAME_STRING_SIZE=25;
	  private static final int VORNAME_STRING_SIZE=15;
	  private static final int RESERVIERUNGSDATUM_STRING_SIZE=22;
	  private static final int RUECKGABE_STRING_SIZE=15;
	  // left margin plus all columns including their separators
	  private static final int COL_COUNT= 4
	  			+SIGNATURE_STRING_SIZE
	  			+1
	  			+RAK_STRING_SIZE
	  			+1
	  			+NACHNAME_STRING_SIZE
	  			+1
	  			+VORNAME_STRING_SIZE
	  			+1
	  			+RESERVIERUNGSDATUM_STRING_SIZE
	  			+1
	  			+RUECKGABE_STRING_SIZE;

	  /**
	   * Lower bound on VormerkDat; null lists every reservation and keeps the plain title. runCore
	   * and outputTitle read it, so set it before the thread runs.
	   */
	  private Timestamp fromTimestamp;
	  
	  private HtmlFile out;

	  /**
	   * Empty cells written before each row, matching the 4 counted at the start of COL_COUNT.
	   */
	  private int leftMargin= 4;
	  

	  public ReservationList(ExtendedSessionResources sessionResources, String htmlPath) {
	    super (sessionResources);
	    setOutputFolder(htmlPath);
	  }

	  
	  public String getFileName() {
	    return "reservations"+HtmlFile.HTML_FILE_EXTENSION;
	  } 
	  

	  public void set(Timestamp fromTimestamp) {
		  this.fromTimestamp= fromTimestamp;
	  }
	  
	    

	  public void runCore(DataObjectConstructionDetails details) throws Exception {

		  DoKata kata= new DoKata(details);
		  
		  out= new HtmlFile(writer, outputPath, 
				  R.getString("Reservierungs-Liste"), "Perpustakaan");
		  out.outputHeader();
	 	  
		  beginTable();
		  
		  outputTitle();
		  outputTableHeading();

		  WhereCondition wc= new WhereCondition(kata);
		  // Without a bound the condition stays empty, and the query below then omits its where
		  // clause entirely.
		  if (fromTimestamp!=null) wc.append("VormerkDat", ">=", fromTimestamp);
	  
		  // Each result row joins one reservation to its catalog entry and its reader, ordered by
		  // SystemId, then SignFort.
		  kata.openQuery("select * from "+
			 "(Katalog join Vormerkung on Katalog.KatalogNi = Vormerkung.KatalogNi) "+
			 "join Leser on Vormerkung.LeserNi = Leser.LeserNi"+
			 (!"".equals(wc.toString())? (" where "+wc.toString()): "")+
			 " order by SystemId, SignFort");
		  
		  Date earliestAvailability;
		  String returnDateString;
		  while (kata.nextRow()) {

			  earliestAvailability= kata.getEarliestAvailability();
			  returnDateString= "";
			  // The return column stays blank when there is no availability date or when it equals
			  // Long.MAX_VALUE.
			  if (earliestAvailability!=null && earliestAvailability.getTime()!=Long.MAX_VALUE) {
				  returnDateString= (new DateString(earliestAvailability)).getEditableDateStringShort();
			  }
			    
			  out.writeln("<TR VALIGN=TOP>");
			  // Data rows repeat the heading layout (margin, then each column followed by a
			  // one-cell separator), so the cells line up under their headings.
			  out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
			  out.writeln("<TD COLSPAN="+SIGNATURE_STRING_SIZE+">"+kata.getSignature()+"</TD>");
			  out.writeln("<TD COLSPAN="+1+"> </TD>");
			  out.writeln("<TD COLSPAN="+RAK_STRING_SIZE+">"+kata.getText("RAKkurz")+"</TD>");
			  out.writeln("<TD COLSPAN="+1+"> </TD>");
			  out.writeln("<TD COLSPAN="+NACHNAME_STRING_SIZE+">"+kata.getText("Nachname")+"</TD>");
			  out.writeln("<TD COLSPAN="+1+"> </TD>");
			  out.writeln("<TD COLSPAN="+VORNAME_STRING_SIZE+">"+kata.getText("Vorname")+"</TD>");
			  out.writeln("<TD COLSPAN="+1+"> </TD>");
			  out.writeln("<TD COLSPAN="+RESERVIERUNGSDATUM_STRING_SIZE+" NOWRAP>"+
						presentationFormat.format(kata.getTimestamp("VormerkDat"))+
						"</TD>");
			  out.writeln("<TD COLSPAN="+1+"> </TD>");
			  out.writeln("<TD COLSPAN="+RUECKGABE_STRING_SIZE+" NOWRAP>"+returnDateString+"</TD>");
			  out.writeln("</TR>");
		  }

		  // The query is closed once all rows are written; endTable, the footer and close then
		  // finish the file in that order.
		  kata.closeQuery();
				  
		  endTable();
		  
		  out.outputFooter();
		  out.close();
	  }
	    

			
	  private void outputTableHeading() { 

		  // Spacer row between the title and the headings, written with writelnNonConverted unlike
		  // the rows around it.
		  out.writelnNonConverted("<TR>"+
			"<TD COLSPAN="+leftMargin+"> </TD>"+
			"<TD COLSPAN="+COL_COUNT+"><FONT SIZE=2>&nbsp;</FONT>"+
		    "</TD></TR>");
			  		 

	  	  out.writeln("<TR VALIGN=TOP>");
		  out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
		  out.writeln("<TD COLSPAN="+SIGNATURE_STRING_SIZE+"><B>"+getLabel("Signatur")+"</B></TD>");
	  	  out.writeln("<TD COLSPAN="+1+"> </TD>");
		  out.writeln("<TD COLSPAN="+RAK_STRING_SIZE+"><B>"+getLabel("Titel")+"</B></TD>");
	  	  out.writeln("<TD COLSPAN="+1+"> </TD>");
		  out.writeln("<TD COLSPAN="+NACHNAME_STRING_SIZE+"><B>"+getLabel("Nachname")+"</B></TD>");
	  	  out.writeln("<TD COLSPAN="+1+"> </TD>");
		  out.writeln("<TD COLSPAN="+VORNAME_STRING_SIZE+"><B>"+getLabel("Vorname")+"</B></TD>");
	  	  out.writeln("<TD COLSPAN="+1+"> </TD>");
		  out.writeln("<TD COLSPAN="+RESERVIERUNGSDATUM_STRING_SIZE+"><B>"+getLabel("Vormerkung")+"</B></TD>");
	  	  out.writeln("<TD COLSPAN="+1+"> </TD>");
		  out.writeln("<TD COLSPAN="+RUECKGABE_STRING_SIZE+"><B>"+getLabel("Rueckgabe")+"</B></TD>");
	  	  out.writeln("</TR>");
		  
	  }

	  

	  private void outputTitle() {

		  String title= R.getString("Reservierungen");
		  // With a lower bound, the title appends that day in short editable date form to the
		  // "since" text.
		  if (fromTimestamp!=null) {
			  title= R.getString("Reservierungen_seit")+" "+(new DateString(fromTimestamp)).getEditableDateStringShort();
		  }
			  
	  	  out.writeln("<TR VALIGN=TOP>");
		  out.writeln("<TD COLSPAN="+100+"><CENTER><FONT SIZE=+2><B>"+title+"</B></FONT></CENTER></TD>");
	  	  out.writeln("</TR>");
	  }
	  


	  /**
	   * The first row holds COL_COUNT empty cells of 1% width each. Later cells span several of
	   * them, so a column with COLSPAN 35 takes about 35 of the 133 grid units.
	   */
	  private void beginTable() {
	    out.writeln("<TABLE ALIGN=BLEEDLEFT WIDTH=100% CELLSPACING=0 CELLPADDING=0 BORDER=0>");
	    out.writeln("<TR>");
	    for (int i=0;i<COL_COUNT;i++){
	    	out.writeln("<TD WIDTH=1%></TD>");
	    }
	    out.writeln("</TR>");
	    
	  }
	
	  

	  /**
	   * Labels from R.getString are passed through Miscellaneous.getReplacement before output.
	   */
	  private String getLabel(String id) {
	    return Miscellaneous.getReplacement(R.getString(id));
	  }


	  private void endTable() {
	    out.writeln("</TABLE>");
	  }	
	  
	  

	}

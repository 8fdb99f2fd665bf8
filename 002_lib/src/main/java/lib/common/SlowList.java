/*
 * Builds an HTML report, titled "Säumnisliste" or "Slow List" depending on the language, from the
 * loan rows that DoAuslLeserKata.selectSlow returns for the chosen group, course, year and reader
 * group, and writes it to the user data folder. Callers configure it through set and the show
 * methods before the thread runs runCore. runCore streams the rows and restarts the table with a
 * heading block at each new group. At each new reader it writes a name line and that reader's
 * loans from DoAuslK that are due before today plus previewDays, then one line for the row itself.
 * Variant "B" and every other variant use different column layouts on the same 100-column grid.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.FileOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.util.MustCalendar;

import java.sql.Date;
import java.text.DecimalFormat;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoKurse;
import lib.data.DoMedien;
import lib.data.KursChoices;

public class SlowList extends FileOutputThread { 

  /**
   * Kept from the constructor, but runCore derives its own details object from the details it is
   * given and passes that one to the data objects.
   */
  private ExtendedDataObjectConstructionDetails edocd; 
  private String variant;
  private int auslGruNi;
  private String kursKb;
  private String jahrgang;
  private int leserGruNi;
  private int previewDays;
  private boolean showProlongation;
  private boolean showLoanDate; 
  private boolean showISBN;
  private boolean pageBreak;

  private DoAuslLeserKata doAuslLeserKata;
  private DoAuslGru doAuslGru;
  private DoKurse doKurse;
  private DoMedien doMedien;
  private DoKata doKata;
  private DoAuslK doAuslK;

  /**
   * Opened at the start of runCore, so every output helper below works only while runCore is
   * running.
   */
  private HtmlFile out; 

  /**
   * Number of grid columns left blank in front of each indented row.
   */
  private int leftMargin = 4;

  private DecimalFormat decimalFieldFormat;

  public SlowList(ExtendedSessionResources sessionResources, ExtendedDataObjectConstructionDetails edocd, String variant) {
    super(sessionResources);
    this.edocd = edocd; 
    this.variant = variant;    
    // The number format comes from the default locale, so the grouping and decimal symbols follow
    // that locale; the two calls below fix it at exactly two fraction digits, so 12.5 prints as
    // 12.50.
    this.decimalFieldFormat = (DecimalFormat) DecimalFormat.getInstance();
    decimalFieldFormat.setMinimumFractionDigits(2);
    decimalFieldFormat.setMaximumFractionDigits(2);
    setOutputFolder(Global.getPerpustakaanUserDataDir());
  }

  @Override
  public String getFileName() {
    // The name does not depend on the settings, so each run writes to the same path in the output
    // folder.
    return "slow"+HtmlFile.HTML_FILE_EXTENSION;
  }

  /**
   * previewDays widens the per-reader loan list to loans due that many days ahead. pageBreak puts
   * each group after the first on a new page. Only the first course of kursChoices filters.
   */
  public void set(int auslGruNi, KursChoices kursChoices, int leserGruNi, int previewDays, boolean pageBreak) {
    this.auslGruNi = auslGruNi; 
    // An empty string here, not null, means no course filter; outputTableHeading then shows the
    // group name instead of a course line.
    this.kursKb = kursChoices.getKursKbs().length > 0 ? kursChoices.getKursKbs()[0] : "";
    this.jahrgang = kursChoices.getJahrgang();
    this.leserGruNi = leserGruNi;
    this.previewDays = previewDays;
    this.pageBreak = pageBreak;
  } 

  public void showProlongation(boolean showProlongation) {
    this.showProlongation = showProlongation;
  }    

  public void showLoanDate(boolean showLoanDate) {
    this.showLoanDate = showLoanDate;
  }

  public void showISBN(boolean showISBN) {
    this.showISBN = showISBN;
  }

  /**
   * RAKkurz, followed by the ISBN when it is to be shown and there is one.
   */
  private String getTitle(DataObject d) {
    // The ISBN suffix appears only when showISBN is on and the row's ISBN text is not empty.
    return d.getText("RAKkurz") + (showISBN && d.getText("ISBN").length() > 0 ? ", ISBN " + d.getText("ISBN") : "");
  }

  @Override
  public void runCore(DataObjectConstructionDetails details) throws Exception {
    // This local object, not the field of the same name, feeds every data object created in this
    // method, including the DoAuslK created later.
    ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails(details, getSessionResources());

    doAuslLeserKata = new DoAuslLeserKata(edocd);
    doMedien = new DoMedien(edocd);
    doKata = new DoKata(edocd);

    out = new HtmlFile(outputPath, Global.isGerman() ? "S\u00E4umnisliste" : "Slow List", "Perpustakaan");

    // The query has to run before the loop, because nextRow, isNewGroup and isNewReader all read
    // its cursor.
    doAuslLeserKata.selectSlow(auslGruNi, kursKb, jahrgang, leserGruNi, previewDays);
    out.outputHeader();

    beginTable();
    // The title row is written only into the first table, so later groups begin directly with
    // their heading.
    outputTitle();

    boolean newDocument = true;
    int readerNi, prolongations;
    String daysText, priceText, currency;
    DateString dueDateString, loanDateString;

    // The loop checks isToRun before each row, so stopping the thread ends the report early; the
    // table, footer and file are still closed below.
    while (isToRun() && doAuslLeserKata.nextRow()) {

      Date actDate = doAuslLeserKata.getDate("Rueckgabe");
      // daysText combines this day difference with a resource suffix, so a difference of 12 gives
      // "12 " followed by that suffix.
      int days = MustCalendar.getDiffDays(actDate, new Date(System.currentTimeMillis()));
      daysText = days+" "+R.getString("T.");
      dueDateString = new DateString(actDate);

      if (doAuslLeserKata.isNewGroup()) {
        // Only the first group reuses the table that is already open. Each later group closes it,
        // can start a new page, and opens a fresh grid, so the group heading always starts a new
        // table.
        if (newDocument) {
          newDocument = false;
          out.writeln("<br>");          
        } else {
          endTable();
          out.writeln("<br>");          
          if (pageBreak) out.pageBreak();
          beginTable();
        }
        outputTableHeading();    
      }

      // readerNi is reset on every row so that the loan listing further down runs only on the
      // first row of a new reader, and only if that reader number is positive.
      readerNi = 0;
      if (doAuslLeserKata.isNewReader()) {
        readerNi = doAuslLeserKata.getInt(A.LESER_NI);
        out.writelnNonConverted("<TR VALIGN=TOP><TD COLSPAN=100><FONT SIZE=1>&nbsp;</FONT></TD></TR>");
        out.writeln("<TR VALIGN=TOP>");
        out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
        if ("B".equals(variant)) {
          out.writeln("<TD COLSPAN=30><B>"+doAuslLeserKata.getText("Nachname")+"</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>"+doAuslLeserKata.getText("Vorname")+"</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>"+doAuslLeserKata.getText("FonPrivat")+"</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>"+doAuslLeserKata.getText("FonGesch")+"</B></TD>");
        } else {
          // Builds the name as degree, a space, surname, a comma and a space, then the first name;
          // degree "Dr", surname "N" and first name "V" give "Dr N, V". When the degree is empty,
          // no leading space is added.
          String nameZeile = "";
          String ag = doAuslLeserKata.getText("AkademGrad");
          if (!ag.equals("")) nameZeile = nameZeile+ag;
          String name = doAuslLeserKata.getText("Nachname");
          if (!nameZeile.equals("")) nameZeile = nameZeile+" ";
          if (!name.equals("")) nameZeile = nameZeile+name;
          String vorname = doAuslLeserKata.getText("Vorname");
          if (!nameZeile.equals("")) nameZeile = nameZeile+", ";
          if (!vorname.equals("")) nameZeile = nameZeile+vorname;
          out.writeln("<TD COLSPAN=100><B>"+nameZeile+"</B></TD>");
        }
        out.writeln("</TR>");
      }

      if (readerNi > 0) {
        // Created the first time it is needed and reused for every later reader; closeQuery after
        // each listing frees it for the next select.
        if (doAuslK == null) doAuslK = new DoAuslK(edocd);
        WhereCondition where = new WhereCondition(doAuslK);
        where.append("LeserNi", readerNi);
        Date actPreviewDate = MustCalendar.getTodaySqlDate();
        // The millisecond count is a long, so large values cannot overflow: as an int, 86400000
        // times 25 would already exceed 2147483647. With previewDays 3 the cutoff moves 259200000
        // ms, which is three days past today.
        if (previewDays > 0) 
          actPreviewDate = new Date(actPreviewDate.getTime()+(86400000L*previewDays));
        where.append("Rueckgabe < " + doAuslK.getSqlCompareString(actPreviewDate));
        doAuslK.select("*", where);  
        while (isToRun() && doAuslK.nextRow()) {
          // doKata is shared with the current row's line below, which reloads it for variant "B".
          doKata.load(doAuslK.getInt(A.KATALOG_NI));  
          // In this listing the date column shows the due date ("Rueckgabe") of each extra loan,
          // and the days column repeats the current row's daysText.
          loanDateString = new DateString(doAuslK.getDate("Rueckgabe"));        
          out.writeln("<TR VALIGN=TOP>");
          out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
          if ("B".equals(variant)) {
            out.writeln("<TD COLSPAN=12>"+doKata.getSignature()+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD COLSPAN="+getWidthRAKkurz()+">"+getTitle(doKata)+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD COLSPAN=12>"+doKata.getText("LeihCode")+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD ALIGN=RIGHT COLSPAN=10 NOWRAP>"+loanDateString.getEditableDateStringShort()+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD ALIGN=RIGHT COLSPAN=7 NOWRAP>"+daysText+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD COLSPAN=5>"+doKata.getText("MedArtKb")+"</TD>");
          } else {
            out.writeln("<TD COLSPAN=42>"+getTitle(doKata)+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD COLSPAN=14>"+doKata.getText("LeihCode")+"</TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD ALIGN=RIGHT COLSPAN=2></TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD ALIGN=RIGHT COLSPAN=6></TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD ALIGN=RIGHT COLSPAN=12></TD>");
            out.writeln("<TD COLSPAN=1> </TD>");
            out.writeln("<TD COLSPAN=99></TD>");
          }
          out.writeln("</TR>");
        }        
        doAuslK.closeQuery();
      }

      out.writeln("<TR VALIGN=TOP>");
      out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
      // The medium record is loaded for both layouts: variant "B" takes its catalogue number for
      // the signature, and the other layout uses it for getLendingSumInfo.
      doMedien.load(doAuslLeserKata.getInt("MedienNi"));
      if ("B".equals(variant)) {
        // This reload is needed because the reader listing above may have left doKata on another
        // catalogue record.
        doKata.load(doMedien.getInt("KatalogNi"));
        out.writeln("<TD COLSPAN=12>"+doKata.getSignature()+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN="+getWidthRAKkurz()+">"+getTitle(doAuslLeserKata)+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=12>"+doAuslLeserKata.getText("MedienEtik")+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        // The loan date and prolongation cells appear only when their flags are on;
        // getWidthRAKkurz takes their columns from the title cell, so the columns after them keep
        // their position.
        if (showLoanDate) {
          loanDateString = new DateString(doAuslLeserKata.getDate("AuslDatum"));
          out.writeln("<TD COLSPAN=1> </TD>");  
          out.writeln("<TD COLSPAN=9>"+loanDateString.getEditableDateStringShort()+"</FONT></TD>");
        }
        if (showProlongation) {
          prolongations  = doAuslLeserKata.getInt("AnzVerl");
          out.writeln("<TD COLSPAN=1> </TD>");  
          // A prolongation count of zero prints as an empty cell.
          out.writeln("<TD COLSPAN=2>"+(prolongations > 0 ? prolongations : "")+"</FONT></TD>");
        }
        out.writeln("<TD ALIGN=RIGHT COLSPAN=10 NOWRAP>"+dueDateString.getEditableDateStringShort()+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=7 NOWRAP>"+daysText+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=5>"+doAuslLeserKata.getText("MedArtKb")+"</TD>");
      } else {
        currency = R.getString("WaehrungsKuerzel");
        // With the DIFFERENT_CURRENCIES parameter set, each row's own currency replaces the
        // default currency from the resources.
        if (Parameter.getInstance().getValueAsBoolean(Parameter.DIFFERENT_CURRENCIES)) {
          currency = doAuslLeserKata.getText("Waehrung");
        }
        priceText = "";
        double price = doAuslLeserKata.getDouble("Preis");
        // A price of zero or less leaves the cell empty, so no currency appears without an amount.
        if (price > 0.0) {
          priceText = "<small>"+currency+"</small> "+decimalFieldFormat.format(price);
        }
        out.writeln("<TD COLSPAN=42>"+getTitle(doAuslLeserKata)+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=14>"+doAuslLeserKata.getText("MedienEtik")+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=2>"+doMedien.getLendingSumInfo()+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=6>"+doAuslLeserKata.getDateFormattedWithShortYear("KaufDat")+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=12>"+priceText+"</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=99>"+doAuslLeserKata.getText("Beschaed")+"</TD>");
      }
      out.writeln("</TR>");

    }    

    // Closes the last group's table, or the title table when the query returned no rows.
    endTable();

    out.outputFooter();
    doAuslLeserKata.closeQuery();     
    out.close();

  }


  /**
   * Title width for variant "B": 47 columns, minus 10 for the loan-date cells (1 spacer plus 9)
   * and minus 3 for the prolongation cells (1 plus 2). With both on it is 34.
   */
  private int getWidthRAKkurz() {
    int result = 47;
    if (showLoanDate) {
      result -= 10;
    }
    if (showProlongation) {
      result -= 3;
    }
    return result;
  }


  private void outputTitle() {
    out.writeln("<TR VALIGN=TOP>");
    out.writeln("<TD COLSPAN=100><CENTER><FONT SIZE=+2><B>"+R.getString("Liste_saeumiger_Leser")+" - "+R.getString("Stand")+" "+new DateString().getEditableDateStringShort()+"</B></FONT></CENTER></TD>");
    out.writeln("</TR>");
  }


  /**
   * Reads the group number from the current row, so it must be called while the cursor is on the
   * first row of the new group.
   */
  private void outputTableHeading() {
    int newAuslGruNi = doAuslLeserKata.getInt("AuslGruNi");
    // The group line is written only when no course filter is set and the row has a positive group
    // number.
    if ((kursKb == null || kursKb.length() == 0) && newAuslGruNi > 0) {
      if (doAuslGru == null) {
        doAuslGru = new DoAuslGru();
      } 
      doAuslGru.load(newAuslGruNi);
      out.writeln("<TR VALIGN=TOP><TD COLSPAN="+leftMargin+"> </TD><TD COLSPAN=90><B>"+getLabel("Ausleihgruppe")+": "+doAuslGru.getText("AuslGruBz")+"</B></TD></TR>");
    } 
    if (jahrgang != null && jahrgang.length() > 0) {
      out.writeln("<TR VALIGN=TOP><TD COLSPAN="+leftMargin+"> </TD><TD COLSPAN=90>"+getLabel("Jahrgang")+": "+jahrgang+"</TD></TR>");      
    }   
    if (kursKb != null && kursKb.length() > 0) {
      if (doKurse == null) {
        doKurse = new DoKurse();
      } 
      // Course text is looked up from both the course abbreviation and the year, so the same
      // course can show a different text in a different year.
      doKurse.load(kursKb, jahrgang);
      out.writeln("<TR VALIGN=TOP><TD COLSPAN="+leftMargin+"> </TD><TD COLSPAN=90>"+getLabel("Kurs")+": "+doKurse.getText("KursBez")+"</TD></TR>");
    } 
    out.writelnNonConverted("<TR><TD COLSPAN="+leftMargin+"> </TD><TD COLSPAN=96><FONT SIZE=2>&nbsp;</FONT></TD></TR>");
    // Only variant "B" gets a heading row for the reader's name and phone numbers, matching the
    // four-cell reader line in runCore.
    if ("B".equals(variant)) {
      out.writeln("<TR VALIGN=TOP>");
      out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");
      out.writeln("<TD COLSPAN=30><B>"+getLabel("Nachname")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>"+getLabel("Vorname")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>"+getLabel("Privat_Fon")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>"+getLabel("Geschaeftlich_Fon")+"</B></TD>");
      out.writeln("</TR>");
    }
    out.writeln("<TR VALIGN=TOP>");
    out.writeln("<TD COLSPAN="+leftMargin+"> </TD>");   
    // These headings must match the cell order and COLSPAN values of the item rows in runCore,
    // including the two optional variant "B" cells; changing one side alone shifts the columns.
    if ("B".equals(variant)) {
      out.writeln("<TD COLSPAN=12><B>"+getLabel("Signatur")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN="+getWidthRAKkurz()+"><B>"+getLabel("Titel")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=12><B>"+getLabel("Medien-Etikett")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      if (showLoanDate) {  
        out.writeln("<TD COLSPAN=1> </TD>");      
        out.writeln("<TD COLSPAN=9><B>"+R.getString("Ausleihe")+"</B></TD>");
      }
      if (showProlongation) {    
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=2><B>"+R.getString("V")+"</B></TD>");    
      }
      out.writeln("<TD COLSPAN=10 ALIGN=RIGHT ><B>"+getLabel("Faellig")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=7 ALIGN=RIGHT ><B>"+getLabel("Tage")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=5><B>"+getLabel("MA")+"</B></TD>");
    } else {
      out.writeln("<TD COLSPAN=42><B>"+getLabel("Titel")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=14><B>"+getLabel("Medien-Nr.")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=2 ALIGN=RIGHT><B>"+getLabel("Ausl")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=6 ALIGN=RIGHT><B>"+getLabel("Kaufdatum")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=12 ALIGN=RIGHT><B>"+getLabel("Preis")+"</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=99><B>"+getLabel("Beschaedigung")+"</B></TD>");
    }
    out.writeln("<TR><TD COLSPAN="+leftMargin+"> </TD><TD COLSPAN=96><HR></TD></TR>");
    out.writeln("</TR>");
  }


  /**
   * Every label goes through Miscellaneous.getReplacement after the resource lookup, while some
   * headings above call R.getString directly.
   */
  private String getLabel(String labelKey) {
    return Miscellaneous.getReplacement(R.getString(labelKey));
  }


  private void beginTable() {
    out.writeln("<TABLE ALIGN=BLEEDLEFT WIDTH=100% CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    out.writeln("<TR>");
    // One hundred empty 1% cells set up the grid that every COLSPAN in this report counts against.
    for (int i = 0; i < 100; i++) {
      out.writeln("<TD WIDTH=1%></TD>");
    }
    out.writeln("</TR>");
  }
  

  private void endTable() {
    out.writeln("</TABLE>");
  }


}

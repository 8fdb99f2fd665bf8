/*
 * Writes an HTML list of lent media, one row per loan, grouped and then split by reader. runCore
 * selects the loan rows through DoAuslLeserKata, using the group, course and reader-group filters
 * from the base class. It then walks the rows: each new group closes the previous table (with an
 * optional page break) and writes a heading, each new reader gets a name row, and each loan gets a
 * detail row. beginTable lays out a 100-column grid, so every COLSPAN is a share of the page
 * width. Variant "B" prints reader contact data and loan/due dates, and any other variant prints
 * purchase date, price and damage.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;

import lib.data.DoAuslGru;
import lib.data.DoAuslLeserKata;
import lib.data.DoKurse;

public class CompleteLoanList2 extends CompleteLoanListStd
{
  /**
   * Only the exact string "B" selects the contact/due-date layout; any other value, null included,
   * selects the purchase/price/damage layout, since "B".equals(variant) never throws.
   */
  private String variant;
  private DoAuslLeserKata doAuslLeserKata;
  private DoAuslGru doAuslGru;
  private DoKurse doKurse;
  private HtmlFile out;
  /**
   * Number of the 100 grid columns left empty at the start of every heading, name and detail row.
   */
  private int leftMargin = 4;

  public CompleteLoanList2(ExtendedSessionResources extendedSessionResources, String variant)
  {
    super(extendedSessionResources);
    this.variant = variant;
  }

  public String getFileName()
  {
    return "loan" + HtmlFile.HTML_FILE_EXTENSION;
  }

  public void runCore(DataObjectConstructionDetails ocd) throws Exception
  {
    register(doAuslLeserKata = new DoAuslLeserKata(extendedSessionResources));

    out = new HtmlFile(writer, outputPath, Global.isGerman() ? "Ausleihliste" : "Loan List", "Perpustakaan");

    // The query must run before nextRow; the filters come from set() in the base class and must
    // already be assigned.
    doAuslLeserKata.select(auslGruNi, kursChoices, leserGruNi);
    out.outputHeader();
    beginTable();
    outputTitle();
    // The first group only gets a spacer because the table opened above is still empty; every
    // later group first closes the previous group's table.
    boolean firstCall = true;
    // isToRun is checked before each row, so a run that is stopped ends after the current row and
    // still reaches the table end, footer and close below.
    while(isToRun() && doAuslLeserKata.nextRow())
    {
      // Read for every row but printed only in variant "B", as the due date.
      DateString rueckgabeDateString = new DateString(doAuslLeserKata.getDate("Rueckgabe"));
      if (doAuslLeserKata.isNewGroup())
      {
        if (firstCall)
        {
          firstCall = false;
          out.writeln("<br>");
        }
        else
        {
          endTable();
          out.writeln("<br>");
          if (pageBreak)
            out.pageBreak();
          beginTable();
        }
        outputTableHeading();
      }
      // The name row appears once per reader, before that reader's first loan row, and is preceded
      // by a spacer row spanning the whole grid.
      if (doAuslLeserKata.isNewReader())
      {
        out.writelnNonConverted("<TR VALIGN=TOP><TD COLSPAN=100><FONT SIZE=1>&nbsp;</FONT></TD></TR>");
        out.writeln("<TR VALIGN=TOP>");
        // The columns add up to 4+30+1+20+1+20+1+20 = 97 of the 100 grid columns, matching the
        // labels written by outputTableHeading.
        if ("B".equals(variant))
        {
          out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
          out.writeln("<TD COLSPAN=30><B>" + doAuslLeserKata.getText("Nachname") + "</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>" + doAuslLeserKata.getText("Vorname") + "</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>" + doAuslLeserKata.getText("AusweisId") + "</B></TD>");
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=20><B>" + doAuslLeserKata.getText("FonPrivat") + "</B></TD>");
        }
        else
        {
          // Builds "title surname, first name". For example, "Dr.", "Meier" and "Anna" give "Dr.
          // Meier, Anna", and with no title the result is "Meier, Anna". A separator is added only
          // when something already precedes it, so if title and surname are both empty the result
          // is just "Anna".
          String ergebnis = "";
          String tmp = doAuslLeserKata.getText("AkademGrad");
          if (!tmp.equals(""))
            ergebnis += tmp;
          tmp = doAuslLeserKata.getText("Nachname");
          if (!ergebnis.equals(""))
            ergebnis += " ";
          if (!tmp.equals(""))
            ergebnis += tmp;
          tmp = doAuslLeserKata.getText("Vorname");
          if (!ergebnis.equals(""))
            ergebnis += ", ";
          if (!tmp.equals(""))
            ergebnis += tmp;
          out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
          out.writeln("<TD COLSPAN=100><B>" + ergebnis + "</B></TD>");
        }
        out.writeln("</TR>");
      }
      out.writeln("<TR VALIGN=TOP>");
      out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
      if ("B".equals(variant))
      {
        // The title width shrinks by exactly the cells each optional column adds. Loan date takes
        // 10 (1 spacer + 9) and prolongation takes 3 (1 + 2), so the row always spans
        // 4+60+1+20+1+10+1+5 columns whichever options are on.
        out.writeln("<TD COLSPAN=" + getWidthRAKkurz() + ">" + doAuslLeserKata.getText("RAKkurz") + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=20>" + doAuslLeserKata.getText("MedienEtik") + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        if (showLoanDate)
        {
          DateString auslDateString = new DateString(doAuslLeserKata.getDate("AuslDatum"));
          out.writeln("<TD COLSPAN=1> </TD>");
          out.writeln("<TD COLSPAN=9>" + auslDateString.getEditableDateStringShort() + "</FONT></TD>");
        }
        if (showProlongation)
        {
          int anzVerl = doAuslLeserKata.getInt("AnzVerl");
          out.writeln("<TD COLSPAN=1> </TD>");
          // A count of 0 leaves the cell empty, so only media that were actually prolonged show a
          // number.
          out.writeln("<TD COLSPAN=2>" + (anzVerl > 0 ? Integer.valueOf(anzVerl) : "") + "</FONT></TD>");
        }
        out.writeln("<TD ALIGN=RIGHT COLSPAN=10 NOWRAP>" + rueckgabeDateString.getEditableDateStringShort() + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=5>" + doAuslLeserKata.getText("MedArtKb") + "</TD>");
      }
      else
      {
        // The currency defaults to the application resource and is replaced by the row's own
        // Waehrung when the DIFFERENT_CURRENCIES parameter is on.
        String waehrungsKuerzel = sessionResources.getAppResStr("WaehrungsKuerzel");
        if (Parameter.getInstance().getValueAsBoolean(Parameter.DIFFERENT_CURRENCIES))
          waehrungsKuerzel = doAuslLeserKata.getText("Waehrung");
        String fmtPreis = "";
        double preis = doAuslLeserKata.getDouble("Preis");
        // A price of 0 or below leaves the price cell empty instead of showing a zero amount.
        if (preis > 0)
          fmtPreis = "<small>" + waehrungsKuerzel + "</small> " + StandardDecimalFormat.getInstance().format(preis);
        out.writeln("<TD COLSPAN=42>" + doAuslLeserKata.getText("RAKkurz") + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=14>" + doAuslLeserKata.getText("MedienEtik") + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=6>" + doAuslLeserKata.getDateFormattedWithShortYear("KaufDat") + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD ALIGN=RIGHT COLSPAN=12>" + fmtPreis + "</TD>");
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=99>" + doAuslLeserKata.getText("Beschaed") + "</TD>");
      }
      out.writeln("</TR>");
    }
    // Runs after the loop whether the rows ran out or the run was stopped: the last table is
    // closed, then the footer, then the file, then the query.
    endTable();
    out.outputFooter();
    out.close();
    doAuslLeserKata.closeQuery();
  }

  /**
   * Starts from 60 columns and gives up 10 for the loan-date column and 3 for the prolongation
   * column; with both shown the width is 60-10-3 = 47. The heading and the detail rows both call
   * this, so titles and their label stay aligned.
   */
  private int getWidthRAKkurz()
  {
    int w = 60;
    if (showLoanDate)
      w -= 10;
    if (showProlongation)
      w -= 3;
    return w;
  }

  private void outputTitle()
  {
    out.writeln("<TR VALIGN=TOP>");
    out.writeln("<TD COLSPAN=100>" + "<CENTER><FONT SIZE=+2><B>" + sessionResources.getAppResStr("Liste_ausgeliehener_Medien") + "</B></FONT></CENTER></TD>");
    out.writeln("</TR>");
  }

  /**
   * Called at the start of each group, after nextRow, so AuslGruNi comes from the first row of the
   * new group.
   */
  private void outputTableHeading()
  {
    int auslGru = doAuslLeserKata.getInt("AuslGruNi");
    // The loan-group name is shown only when no course filter is active and the row has a positive
    // group number. DoAuslGru is created on first use and reloaded for each later group.
    if ((kursChoices == null || kursChoices.getKursKbs().length == 0) && auslGru  > 0)
    {
      if (doAuslGru == null)
        register(doAuslGru = new DoAuslGru());
      doAuslGru.load(auslGru);
      out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90><B>" + getLabel("Ausleihgruppe") + ": " + doAuslGru.getText("AuslGruBz") + "</B></TD></TR>");
    }
    if (kursChoices != null && kursChoices.getJahrgang().length() > 0)
      out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90>" + getLabel("Jahrgang") + ": " + kursChoices.getJahrgang() + "</TD></TR>");
    if (kursChoices != null && kursChoices.getKursKbs().length > 0)
      out.writeln("<TR VALIGN=TOP><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=90>" + getLabel("Kurs") + ": " + kursChoices.toString() + "</TD></TR>");

    // Spacer row between the group caption and the column labels.
    out.writelnNonConverted("<TR><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=96><FONT SIZE=2>&nbsp;</FONT></TD></TR>");

    // First label row: in variant "B" it names the reader fields of the name row, while the other
    // variant only writes the margin cell here.
    out.writeln("<TR VALIGN=TOP>");
    out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
    if ("B".equals(variant))
    {
      out.writeln("<TD COLSPAN=30><B>" + getLabel("Nachname") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>" + getLabel("Vorname") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>" + getLabel("Ausweis-Nummer") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>" + getLabel("Privat_Fon") + "</B></TD>");
    }
    out.writeln("</TR>");

    // Second label row: its widths repeat those of the detail rows in runCore, so the labels sit
    // above their values.
    out.writeln("<TR VALIGN=TOP>");
    out.writeln("<TD COLSPAN=" + leftMargin + "> </TD>");
    if ("B".equals(variant))
    {
      out.writeln("<TD COLSPAN=" + getWidthRAKkurz() + "><B>" + getLabel("Titel") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=20><B>" + getLabel("Medien-Etikett") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      if (showLoanDate)
      {
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=9><B>" + sessionResources.getAppResStr("Ausleihe") + "</B></TD>");
      }
      if (showProlongation)
      {
        out.writeln("<TD COLSPAN=1> </TD>");
        out.writeln("<TD COLSPAN=2><B>" + sessionResources.getAppResStr("V") + "</B></TD>");
      }
      out.writeln("<TD COLSPAN=10 ALIGN=RIGHT ><B>" + getLabel("Faellig") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=5><B>" + getLabel("MA") + "</B></TD>");
    }
    else
    {
      out.writeln("<TD COLSPAN=42><B>" + getLabel("Titel") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=14><B>" + getLabel("Medien-Nr.") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=6 ALIGN=RIGHT><B>" + getLabel("Kaufdatum") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=12 ALIGN=RIGHT><B>" + getLabel("Preis") + "</B></TD>");
      out.writeln("<TD COLSPAN=1> </TD>");
      out.writeln("<TD COLSPAN=99><B>" + getLabel("Beschaedigung") + "</B></TD>");
    }
    out.writeln("</TR>");

    out.writeln("<TR><TD COLSPAN=" + leftMargin + "> </TD><TD COLSPAN=96><HR></TD></TR>");
  }

  /**
   * Looks up the label text in the application resources and passes it through
   * Miscellaneous.getReplacement before it is written.
   */
  private String getLabel(String resKey)
  {
    return Miscellaneous.getReplacement(sessionResources.getAppResStr(resKey));
  }

  /**
   * The row of 100 cells, each 1% wide, fixes the grid that all later COLSPAN values count
   * against. Each group gets a new table and therefore its own grid row.
   */
  private void beginTable()
  {
    out.writeln("<TABLE ALIGN=BLEEDLEFT WIDTH=100% CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    out.writeln("<TR>");
    for (int i = 0; i < 100; i++)
      out.writeln("<TD WIDTH=1%></TD>");
    out.writeln("</TR>");
  }

  private void endTable()
  {
    out.writeln("</TABLE>");
  }
}

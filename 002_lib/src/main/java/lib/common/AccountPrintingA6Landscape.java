/*
 * Prints the same kind of account slip as the portrait A6 layout, turned to landscape, with the
 * loan table given a leading column for the media type code. The order is header lines, reader
 * details, loans with a totals line, then reservations. setLeser must be called before printing,
 * because fillList loads the reader from leserId.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustDate;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.sql.Connection;
import java.sql.Date;

import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoVormerkung;

/**
 * <P>
 * <b>Title:</b> AccountPrintingA6Landscape.java
 * <P>
 * <b>Description:</b>
 * <p>
 * Drucken des Kontos
 * <p>
 */
public class AccountPrintingA6Landscape extends AccountPrinting {

  private PageFormat pageFormat;

  public AccountPrintingA6Landscape(DesktopExtendedSessionResources sessionResources, Connection connection) {
    super(sessionResources, connection);
  }

  /**
   * The paper stays 297 by 423 points with a 20-point margin on each side. Landscape orientation
   * turns it so the page is 423 points wide and 297 high. The page is built once and cached.
   */
  protected PageFormat getPageFormat(PrinterJob printerJob) {
    if (pageFormat == null) {
      pageFormat = new PageFormat(); // default portrait
      Paper paper = new Paper();
      paper.setSize(297, 423);
      paper.setImageableArea(20, 20, 257, 383);
      pageFormat.setPaper(paper);
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
    }
    return pageFormat;
  }

  public void setLeser(Identifier leserId) {
    this.leserId = leserId;
  }

  protected void fillList() {
    // All text on this page uses a 10-point variant of the default font.
    defaultFont = new Font(getDefaultFont().getFamily(), getDefaultFont().getStyle(), 10);
    setFont(defaultFont);
    String headLines = Parameter.getInstance().getValue(Parameter.ACCOUNT_HEADER);
    setDefaultProportion(new int[] { 35 });
    String[] lines = StringFunctions.getStringLines(headLines);
    for (int i = 0; i < lines.length; i++) {
      this.add(new String[] { lines[i] });
    }

    doLeser = new DoLeser();
    doLeser.load(leserId);
    setDefaultProportion(new int[] { 35 });
    // The name line appears only when SHOW_NAME_IN_ACCOUNT_PRINTING is set. The card number and
    // print date are always added.
    if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_NAME_IN_ACCOUNT_PRINTING)) {
      this.add(new String[] { getReaderInfo() });
    }
    this.add(new String[] { R.getString("Ausweis-Nummer") + ": "
        + doLeser.getText("AusweisId") });
    this.add(new String[] { R.getString("Stand") + ": "
        + new DateString().getEditableDateStringShort() });

    setFont(defaultFont);
    this.addEmptyLine(0.5);

    doAuslLeserKata = new DoAuslLeserKata(getConnection());
    doAuslLeserKata.selectForLeser(leserId, "Rueckgabe");
    // Four columns in a 4:40:13:8 proportion, holding media type, title, barcode and return date.
    setDefaultProportion(new int[] { 4, 40, 13, 8 });
    addTableHeader(new String[] { R.getString("MA"), R.getString("Titel"), R.getString("Barcode"), R.getString("Rueckg.") });

    // Every loan row is counted, and separately those whose AuslDatum falls on today's date,
    // ignoring the time of day.
    Date today = new Date(System.currentTimeMillis());
    int loanCount = 0;
    int todayLoanCount = 0;
    while (isToRun() && doAuslLeserKata.nextRow()) {
      loanCount++;
      boolean sameDay = MustDate.isEqualDayRegardlessTime(doAuslLeserKata.getDate("AuslDatum"), today);
      if (sameDay) {
        todayLoanCount++;
      }
      DateString rueckgabe = new DateString(doAuslLeserKata.getDate("Rueckgabe"));
      this.add(new String[] { doAuslLeserKata.getText("MedArtKb"),
          doAuslLeserKata.getText("RAKkurz"), doAuslLeserKata.getText("MedienEtik"),
          rueckgabe.getEditableDateStringShort() });
    }
    doAuslLeserKata.closeQuery();
    setDefaultProportion(new int[] { 35 });
    this.addEmptyLine(0.5);

    // With 3 loans, 1 of them made today, the line shows the total 3 followed by today 1. With no
    // loan from today, only the total is shown.
    String sumInfo = R.getString("Ausleihen_insgesamt") + ": " + Integer.toString(loanCount);
    if (todayLoanCount > 0) {
      sumInfo += ", " + R.getString("heute") + " " + Integer.toString(todayLoanCount);
    }
    this.add(new String[] { sumInfo });

    // Vormerkungen
    DoVormerkung doVormerkung = new DoVormerkung();
    doVormerkung.select("*", "LeserNi" + " = "
        + leserId.getIntIdentifier());
    // The first nextRow both checks for reservations and positions on the first one, which the
    // do-while prints before fetching more. With no reservations, the section and its heading are
    // left out.
    if (doVormerkung.nextRow()) {
      this.addEmptyLine();
      this.add(R.getString("Vormerkungen"));
      this.addEmptyLine(0.5);
      setDefaultProportion(new int[] { 10, 100 });
      addTableHeader(new String[] { R.getString("MA"), R.getString("Titel") });
      DoKata doKata = new DoKata();
      do {
        doKata.load(doVormerkung.getInt("KatalogNi"));
        this.add(new String[] { doKata.getText("MedArtKb"), doKata.getText("RAKkurz") });
      } while (isToRun() && doVormerkung.nextRow());
      doVormerkung.closeQuery();
    }
    // Vormerkungen Ende

  }

}

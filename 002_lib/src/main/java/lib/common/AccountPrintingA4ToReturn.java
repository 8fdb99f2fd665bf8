/*
 * Prints return lists for many readers in one job, one reader per page. fillList can first refresh
 * the return dates. It then walks the readers ordered by loan group and name, filtered by group
 * and Jahrgang. For each reader with a matching loan it prints the header, the reader details and
 * two loan tables limited to limitReturnDate. The DoAuslLeserKata selection runs twice per reader:
 * once to test, then once to print.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.DateString;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.sql.Date;

import lib.data.A;
import lib.data.DoAuslK;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.wui.GlobalInWui;

/**
 * <P>
 * <b>Title:</b> AccountPrintingA4ToReturn.java
 * <P>
 * <b>Description:</b>
 * <p>
 * Drucken der Rückgabe-Liste
 * <p>
 */
public class AccountPrintingA4ToReturn extends AccountPrinting {

  private ExtendedDataObjectConstructionDetails edocd;
  
  private Date limitReturnDate;
  
  private String jahrgang;
  
  private int auslGruNi;
  
  private PageFormat pageFormat;
  
  private DoLeser doAuslGruJoinLeser;

  /**
   * klassenStufe must not be null, because fillList calls length on it. An empty string turns off
   * the Jahrgang filter, and an auslGruNi of zero or less turns off the group filter. The printer
   * is taken from the printing user's settings for this class.
   */
  public AccountPrintingA4ToReturn(DesktopExtendedSessionResources sessionResources, ExtendedDataObjectConstructionDetails edocd, Date limitReturnDate,
      String klassenStufe, int auslGruNi) {
    super(sessionResources, edocd.getConnection());
    this.edocd = edocd;
    this.limitReturnDate = limitReturnDate;
    this.jahrgang = klassenStufe;
    this.auslGruNi = auslGruNi;
    setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(
    this.getClass()));
  }

  /**
   * Uses the default Paper size, which in java.awt.print is 612 by 792 points. The printable area
   * starts at x 67.32 and y 55.44 and measures 507.96 by 681.12 points. The page is built once and
   * cached.
   */
  protected PageFormat getPageFormat(PrinterJob printerJob) {
    if (pageFormat == null) {
      pageFormat = new PageFormat(); // default portrait
      Paper paper = new Paper();
      double w = paper.getWidth();
      double h = paper.getHeight();
      paper.setImageableArea(
          w * 0.11, h * 0.07, w - w * 0.17, h - 2 * h * 0.07);
      pageFormat.setPaper(paper);
    }
    return pageFormat;
  }

  protected void fillList() {
    // Return dates are updated before any query below reads them.
    if (Global.getInstance().getDataManager().isDynamicReturnDateComputing()) {
      setStatusInformation(R.getString("Rueckgabedatum_aktualisieren"));
      Global.getInstance().getDataManager().actualizeReturnDate(GlobalInWui.getInstance());
    }

    doLeser = new DoLeser(edocd);
    doAuslGruJoinLeser = new DoLeser(edocd);
    doAuslLeserKata = new DoAuslLeserKata(getConnection());
    WhereCondition wc = new WhereCondition(doLeser);
    if (auslGruNi > 0) {
      wc.append("Leser.AuslGruNi", auslGruNi);
    }
    if (jahrgang.length() > 0) {
      wc.append("Leser.Jahrgang", jahrgang);
    }

    int leserCount = 0;

    setStatusInformation(R.getString("Sortiere_..."));
    // The left join orders readers by group position, then group name, then surname and first
    // name. The filter text is appended only when at least one condition was added.
    doAuslGruJoinLeser.openQuery("select LeserNi from AuslGrupp left join Leser on AuslGrupp.AuslGruNi = Leser.AuslGruNi"
        + (wc.toString().length() > 0 ? " where " + wc.toString() : "")
        + " order by AuslGrupp.position, AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname"
        );

    while (isToRun() && doAuslGruJoinLeser.nextRow()) {

      // Only readers whose DoAuslLeserKata selection yields a row are printed and counted. Loans
      // that exist only in DoAuslK do not produce a page.
      if (hasGotAnythingToPrint(doAuslGruJoinLeser.getInt(A.LESER_NI))) {
        leserCount++;
        
        doLeser.load(doAuslGruJoinLeser.getInt(A.LESER_NI));
        setStatusInformation(doLeser.getTitledFullName());
        
        // A page feed comes before every reader except the first, so three printed readers give
        // two feeds and no blank first page.
        if (leserCount > 1) {
          pageFeed();
        }
  
        fillList(doLeser);
      }
    }
    doAuslGruJoinLeser.closeQuery();

  }

  private void fillList(DoLeser doLeser) {
    defaultFont = new Font(getDefaultFont().getFamily(), getDefaultFont().getStyle(), 10);
    setFont(defaultFont);
    addTitle(R.getString("Rueckgabe-Liste"));
    String headLines = Parameter.getInstance().getValue(Parameter.ACCOUNT_HEADER);
    setDefaultProportion(new int[] { 35 });
    String[] lines = StringFunctions.getStringLines(headLines);
    for (int i = 0; i < lines.length; i++) {
      this.add(new String[] { lines[i] });
    }
    setDefaultProportion(new int[] { 35 });
    this.add(new String[] { getReaderInfo()});
    this.add(new String[] { R.getString("Ausweis-Nummer") + ": " + doLeser.getText("AusweisId") });
    this.add(new String[] { R.getString("Stand") + ": " + new DateString().getEditableDateStringShort() });
    this.add(new String[] { R.getString("Rueckgabe") + ": " + new DateString(limitReturnDate).getEditableDateStringShort() });
    
    setFont(defaultFont);

    this.addEmptyLine(0.5);
    doAuslLeserKata.ensureMetaDataIsAvailableForAllColumns();
    // This is the same selection as in hasGotAnythingToPrint, this time iterated to print title,
    // barcode and return date rows.
    doAuslLeserKata.selectForLeser(doLeser.getIdentifier(), "Rueckgabe", limitReturnDate, jahrgang, auslGruNi);
    setDefaultProportion(new int[] { 30, 15, 9 });
    addTableHeader(new String[] { R.getString("Titel"), R.getString("Barcode"), R.getString("Rueckg.")});
    while (isToRun() && doAuslLeserKata.nextRow()) {
      DateString rueckgabe = new DateString(doAuslLeserKata
          .getDate("Rueckgabe"));
      this.add(new String[] { doAuslLeserKata.getText("RAKkurz"),
          doAuslLeserKata.getText("MedienEtik"), rueckgabe.
              getEditableDateStringShort() });
    }
    doAuslLeserKata.closeQuery();
    
    doAuslK = new DoAuslK(getConnection());
    WhereCondition wc = new WhereCondition(doAuslK);
    wc.append(A.LESER_NI, doLeser.getIdentifyValueInt());
    // With no limit date, every DoAuslK row of the reader is read. Otherwise only rows due on or
    // before that date are read.
    if (limitReturnDate != null) {
      wc.appendLowerEqual("Rueckgabe", limitReturnDate, doAuslK);
    }
    doAuslK.select("*", wc);
    while (isToRun() && doAuslK.nextRow()) {
      // The catalogue object is created once and reused for all readers. Items with the Verbrauch
      // flag set are left off the list, and LeihCode fills the barcode column.
      if (doKata == null) {
        doKata = new DoKata(getConnection());
      }
      doKata.load(doAuslK.getInt(A.KATALOG_NI));
      if (!doKata.getBoolean("Verbrauch")) {
        DateString rueckgabe = new DateString(doAuslK.getDate("Rueckgabe"));
        this.add(new String[] { doKata.getText("RAKkurz"),
            doKata.getText("LeihCode"), rueckgabe.
                getEditableDateStringShort() });
        }
    }
    doAuslK.closeQuery();
  }

  /**
   * Runs the print selection for the reader and returns true if at least one row comes back,
   * closing the query in both cases. It also returns false when isToRun is false.
   */
  private boolean hasGotAnythingToPrint(int leserNi) {
    doAuslLeserKata.ensureMetaDataIsAvailableForAllColumns();
    doAuslLeserKata.selectForLeser(new Identifier(leserNi), "Rueckgabe", limitReturnDate, jahrgang, auslGruNi);
    if (isToRun() && doAuslLeserKata.nextRow()) {
      doAuslLeserKata.closeQuery();
      return true;
    }
    doAuslLeserKata.closeQuery();
    return false;
  }
  
}

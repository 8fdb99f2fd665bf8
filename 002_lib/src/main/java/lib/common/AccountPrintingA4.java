/*
 * Prints one reader's account on an A4-sized page: the configured header lines, the reader details
 * with a date and time stamp, the loans through AccountA4Kernel, then any reservations. setLeser
 * must be called before printing, because fillList loads the reader from leserId. An optional
 * background image is drawn at the top-left of the printable area on each page, before the base
 * class's fixed content.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.sql.Connection;
import java.util.Date;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoVormerkung;

/**
 * <P>
 * <b>Title:</b> AccountPrintingA4.java
 * <P>
 * <b>Description:</b>
 * <p>
 * Drucken des Kontos
 * <p>
 */
public class AccountPrintingA4 extends AccountPrinting {

  private PageFormat pageFormat;

  private Image backgroundImage;

  public AccountPrintingA4(DesktopExtendedSessionResources sessionResources, Connection connection) {
    this(sessionResources, connection, null);
  }

  public AccountPrintingA4(DesktopExtendedSessionResources sessionResources, Connection connection,
      Image backgroudImage) {
    super(sessionResources, connection);
    this.backgroundImage = backgroudImage;
  }

  /**
   * Builds the page once and caches it. For a 595 by 842 point page, the printable area starts at
   * x 65.45 and y 58.94 and measures 511.7 by 724.12 points.
   */
  protected PageFormat getPageFormat(PrinterJob printerJob) {
    if (pageFormat == null) {
      double w = 595;
      double h = 842;
      pageFormat = new PageFormat(); // default portrait
      Paper paper = new Paper();
      paper.setSize(w, h);
      paper.setImageableArea(w * 0.11, h * 0.07, w - 2 * w * 0.07, h - 2 * h * 0.07);
      pageFormat.setPaper(paper);
    }
    return pageFormat;
  }

  public void setLeser(Identifier leserId) {
    this.leserId = leserId;
  }

  protected void fillList() {
    this.addTitle(R.getString("Konto"));
    String headLines = Parameter.getInstance().getValue(Parameter.ACCOUNT_HEADER);
    setDefaultProportion(new int[] { 35 });
    // Each line of the ACCOUNT_HEADER parameter becomes its own single-column row.
    String[] lines = StringFunctions.getStringLines(headLines);
    for (int i = 0; i < lines.length; i++) {
      this.add(new String[] { lines[i] });
    }
    doLeser = new DoLeser(getConnection());
    doLeser.load(leserId);
    // Label and value rows use a 10 to 25 column split.
    setDefaultProportion(new int[] { 10, 25 });

    if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_NAME_IN_ACCOUNT_PRINTING)) {
      this.add(new String[] { R.getString("Name,_Vorname") + ":",
          getReaderInfo() });
    }
    this.add(new String[] { R.getString("Ausweis-Nummer") + ":",
        doLeser.getText("AusweisId") });
    this.add(new String[] { R.getString("Stand") + ":",
        new DateString().getEditableDateStringShort() + " - " + time.format(new Date()) });

    this.addEmptyLine();
    // A bold variant of the default font is used for the section heading. resetFont restores the
    // normal font before the loan rows.
    setFont(new Font(getDefaultFont().getFamily(), Font.BOLD, getDefaultFont().getSize()));
    this.add(R.getString("Ausleihen"));
    this.addEmptyLine(0.5);
    resetFont();
    // The kernel writes the loan rows into this report. free is called once it has finished.
    AccountA4Kernel accountA4Kernel = new AccountA4Kernel();
    accountA4Kernel.print(this, getConnection(), leserId);
    accountA4Kernel.free();

    // Vormerkungen
    DoVormerkung doVormerkung = new DoVormerkung(getConnection());
    doVormerkung.select("*", "LeserNi" + " = "
        + leserId.getIntIdentifier());
    // The first nextRow both tests whether any reservation exists and positions on the first row,
    // so the do-while prints that row before it fetches more. With no reservations, the section
    // and its heading are left out.
    if (doVormerkung.nextRow()) {
      this.addEmptyLine();
      setFont(new Font(getDefaultFont().getFamily(), Font.BOLD, getDefaultFont().getSize()));
      this.add(R.getString("Vormerkungen"));
      resetFont();
      this.addEmptyLine(0.5);
      setDefaultProportion(new int[] { 9, 120 });
      addTableHeader(new String[] { R.getString("MA"), R.getString("Titel")});
      DoKata doKata = new DoKata(getConnection());
      do {
        // When the catalogue record cannot be loaded, an error is logged and no row is added for
        // that reservation.
        if (doKata.load(doVormerkung.getInt("KatalogNi"))) {
          this.add(new String[] { doKata.getText("MedArtKb"),
              doKata.getText("RAKkurz")});
        } else {
          Logger.getInstance().error(this.getClass(), R.getString("Vormerkungen_ohne_Titel"));
        }
      } while (isToRun() && doVormerkung.nextRow());
      doVormerkung.closeQuery();
    }
    // Vormerkungen Ende
  }

  /**
   * The image size is scaled from pixels at 600 per inch to 72-point units, so a 1200 by 600 pixel
   * image is drawn at 144 by 72 points. The background is drawn first so that the base content
   * prints over it.
   */
  @Override
  protected void printFixStuff(Graphics g, PageFormat pageFormat, int pageIndex) {
    if (this.backgroundImage != null) {
      int imgWidth = this.backgroundImage.getWidth(null) * 72 / 600;
      int imgHeight = this.backgroundImage.getHeight(null) * 72 / 600;
      g.drawImage(this.backgroundImage, (int) pageFormat.getImageableX(), (int) pageFormat
          .getImageableY(), imgWidth, imgHeight, null);
    }
    super.printFixStuff(g, pageFormat, pageIndex);
  }

}

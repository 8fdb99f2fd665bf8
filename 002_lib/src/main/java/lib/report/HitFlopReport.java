/*
 * Builds an HTML hit/flop list of catalogue records, with how many items each has and how often
 * they were lent within a date interval. runCore opens the HTML file if none exists and then,
 * under a lock on the report, calls prepare and output. prepare runs only while no record list
 * exists yet. It filters catalogue rows, totals the items and loans of each, and sorts the result.
 * output writes a parameter table and one row per record, then closes the file. The filter setters
 * therefore only take effect when called before the first prepare.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.FileDetermination;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.print.ProportionalListReportByHtml;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import lib.common.ExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoStatMedien;

public class HitFlopReport extends ProportionalListReportByHtml implements FileDetermination {

  /**
   * Sort codes kept in sort. With SORT_INTERKREIS or SORT_SIGN, records are grouped by that field
   * first; any other value, including SORT_LOAN, orders by loans alone.
   */
  public static final String SORT_LOAN = "L";
  public static final String SORT_INTERKREIS = "I";
  public static final String SORT_SIGN = "S";

  private Locale locale;
  
  private Date dateFrom;
  private Date dateUntil;
  private Date maxPurchaseDate;
  private int minLoan;

  private String systemIdFrom;
  private String systemIdTo;
  private String interKreis;
  private String medArtKb;

  private String sort;
  
  protected String outputPath;
  
  /**
   * One catalogue record with its item and loan totals. items and loans start at zero and are
   * raised while prepare walks the record's media.
   */
  private class Record implements Comparable<Record> {
  
    public String rakZei;
    public String autor;
    public String title;
    public String sortFolge;
    public int items;
    public int loans;
    public String interKreis;
    public String sign;
  
    public Record(String rakZei, String autor, String title, String sortFolge, 
                  String interKreis, String sign) {
      this.rakZei = rakZei;
      this.autor = autor;
      this.title = title;
      this.sortFolge = sortFolge;
      this.interKreis = interKreis;
      this.sign = sign;
    }
    
    /**
     * Puts the optional group field first, then more loans first, then ascending sortFolge. For
     * loans 5 and 3, o.loans - loans gives 3 - 5 = -2, so the record with 5 loans comes first.
     */
    public int compareTo(Record o) {
      if (SORT_INTERKREIS.equals(sort)) {
        if (!interKreis.equals(o.interKreis)) return interKreis.compareTo(o.interKreis);
      } else if (SORT_SIGN.equals(sort)) {
        if (!sign.equals(o.sign)) return sign.compareTo(o.sign);
      }
      if (loans!=o.loans) return o.loans - loans;
      return sortFolge.compareTo(o.sortFolge);
    }
  }
  
  private Vector<Record> records;
  
  /**
   * Column widths for the two table layouts: five columns with a combined title, or six with
   * separate author and title. Each must pair with the alignment array of the same length.
   */
  private static final int[] prop1 = { 2, 2, 20, 6, 6 };
  private static final int[] prop2 = { 2, 2, 7, 12, 6, 6 };
  private static final int propSumMax = 40;
  private static final int[] allign1 = { 2, 2, 0, 0, 0 };
  private static final int[] allign2 = { 2, 2, 0, 0, 0, 0 };
  
  private int bedarfPlNi;
  

  public HitFlopReport(ExtendedSessionResources sessionResources, 
                       Date dateFrom, Date dateUntil, Date maxPurchaseDate, String sort, Locale locale) throws IOException {
    // Writes into the global statistics folder and lets the base class create the output.
    this(sessionResources, Global.getInstance().getStatisticFolder(), 
         dateFrom, dateUntil, maxPurchaseDate, sort, locale, true);
  }

  
  public HitFlopReport(ExtendedSessionResources sessionResources, String outputFolder, 
                       Date dateFrom, Date dateUntil, Date maxPurchaseDate, String sort,
                       Locale locale, boolean createOut) throws IOException {
    // The base class gets the folder plus "hitflop" as its output base name.
    super(sessionResources, outputFolder + File.separator + "hitflop", 
          R.getString("Hit-/Flop-Liste"), "Perpustakaan", createOut);

    this.dateFrom = dateFrom;
    this.dateUntil = dateUntil;
    this.maxPurchaseDate = maxPurchaseDate;
    this.sort = sort;
    this.locale = locale;
    
    setLeftMargin(4);
    setRightMargin(0);
  }

  
  /**
   * Adds a separator when the folder lacks a trailing slash or backslash. For example, "out"
   * becomes "out", a separator and "hitflop" with the HTML extension. The result is the path
   * runCore uses when it must create the file itself.
   */
  public void setOutputFolder(String folder) {
    if (!folder.endsWith("/") && !folder.endsWith("\\")) {
      folder += File.separator;
    }
    this.outputPath = folder+getFileName();
  }

  
  public String getOutputPath() {
    return outputPath;
  }
  
  public String getFileName() {
    return "hitflop"+HtmlFile.HTML_FILE_EXTENSION;
  }


  public void setInterval(Date dateFrom, Date dateUntil) {
    this.dateFrom = dateFrom;
    this.dateUntil = dateUntil;
  }

  public void setSystemId(String systemIdFrom, String systemIdTo) {
    this.systemIdFrom = systemIdFrom;
    this.systemIdTo = systemIdTo;
  }

  public void setInteressenskreis(String interKreis) {
    this.interKreis = interKreis;
  }

  public void setMinLoan(int minLoan) {
    this.minLoan = minLoan;
  }

  public void setMedArtKb(String medArtKb) {
    this.medArtKb = medArtKb;
  }


  public void runCore(DataObjectConstructionDetails docd) {
    try {
      // The file is created here only when the base class has not already opened one. An
      // IOException is logged and not rethrown, so the caller sees no failure.
      if (out==null) {
        out = new HtmlFile(writer, outputPath, R.getString("Hit-/Flop-Liste"), "Perpustakaan");
      }

      runRest(docd);
        
    } catch (IOException ex) {
      Logger.getInstance().error(getClass(), ex);
    }
  }
  

  private void runRest(DataObjectConstructionDetails docd) {
    // The lock and the null check make the collected records a one-time result: later runs reuse
    // them and only write the output again.
    synchronized (HitFlopReport.this) {
      if (records==null) prepare(docd);
      output();
    }
  }
  
  
  public void prepare(DataObjectConstructionDetails docd) {
    Logger.getInstance().debug(getClass(), "preparing...");

    // Starts a new list, so calling prepare again discards the earlier results.
    records = new Vector<Record>();
    
    int counter = 0;

    DoKata doKata = new DoKata(docd);
    DoMedien doMedien = new DoMedien(docd);
    DoStatMedien doStatMedien = new DoStatMedien(docd);
    
    setStatusInformation(R.getString("Sortiere_..."));

    WhereCondition whereCondition = new WhereCondition(doKata);

    if (systemIdFrom!=null && systemIdFrom.length()>0) {
      whereCondition.append("SystemId >= '" + systemIdFrom.replace("'", "''") + "'");
    }
    if (systemIdTo!=null && systemIdTo.length()>0) {
      whereCondition.append("SystemId <= '" + systemIdTo.replace("'", "''") + "'");
    }

    if (interKreis!=null && interKreis.length()>0) {
      // Matches interKreis as a whole word within the column. Space, semicolon and newline count
      // as word separators.
      whereCondition.append("("+ whereCondition.getEntireWordCondition("InterKreis", interKreis.trim(), " ;\n", doKata) + ")");
    }

    if (medArtKb!=null && medArtKb.length()>0) {
      whereCondition.append(A.MEDART_KB, medArtKb);
    }

    doKata.select("*", whereCondition);
    while (isToRun() && doKata.nextRow()) {
      counter ++;
      setStatusInformation(R.getString("Bearbeite_Katalogisat")+" "+counter);
      
      Record record = null;

      Date eldestPurchaseDate = null;

      WhereConditionForPrepStmts wc2 = new WhereConditionForPrepStmts(A.KATALOG_NI, doKata.getInt("KatalogNi"));
      doMedien.select("MedienNi, KaufDat, ErfassDat", wc2);
      // Walks every medium of the current catalogue row. isToRun allows a stop part-way, and
      // records gathered so far are still sorted.
      while (isToRun() && doMedien.nextRow()) {

        Date purchaseDate = doMedien.getDate(A.KAUF_DAT);
        // Falls back to the entry date when there is no purchase date. A medium with neither date
        // leaves the running minimum unchanged.
        if (purchaseDate==null) purchaseDate = doMedien.getDate(A.ERFASS_DAT);
        if (purchaseDate!=null) {
          if (eldestPurchaseDate==null) { eldestPurchaseDate = purchaseDate; }
          else if (purchaseDate.getTime()<eldestPurchaseDate.getTime()) { eldestPurchaseDate = purchaseDate; }
        }
        // The test uses the running oldest date, not the date of this medium. So if the first
        // medium is newer than the cutoff it is skipped, but once an older one lowers the minimum,
        // that medium and every later one are counted.
        if (maxPurchaseDate!=null && eldestPurchaseDate!=null && eldestPurchaseDate.getTime()>=maxPurchaseDate.getTime()) continue;

        // The record is created at the first counted medium. A catalogue entry whose media were
        // all skipped, or that has none, is never added.
        if (record==null) {
          record = new Record(doKata.getText("RAKkurz"), doKata.getText("Autor"), doKata.getText("Titel"),
                              doKata.getText("SortFolge"), doKata.getText("InterKreis"),
                              doKata.getSignatureMax());
        }
        record.items ++;

        WhereConditionForPrepStmts wc3 = new WhereConditionForPrepStmts(doStatMedien);
        wc3.append("MedienNi", doMedien.getInt("MedienNi"));
        // Both bounds are inclusive, and each matching statistics row counts as one loan.
        wc3.append("AuslDatum", ">=", dateFrom);
        wc3.append("AuslDatum", "<=", dateUntil);

        doStatMedien.select("*", wc3);
        while (isToRun() && doStatMedien.nextRow()) {
          record.loans ++;
        }
        doStatMedien.closeQuery();
      }
      doMedien.closeQuery();
      
      if (record!=null) { records.add(record); }
    }
    doKata.closeQuery();

    // Frees the data objects only after their queries are closed.
    doKata.free();
    doMedien.free();
    doStatMedien.free();
    
    Collections.sort(records);
  }
  
  
  private void output() {
    Logger.getInstance().debug(getClass(), "output...");

    beginHtml();
    outputTitle(R.getString("Hit-/Flop-Liste"));

    setDefaultProportion(null);
    beginTableNormal();

    outputParameter(R.getString("Von"), locale, dateFrom);
    outputParameter(R.getString("Bis"), locale, dateUntil);
    if (maxPurchaseDate!=null) {
      outputParameter(R.getString("Kauf_vor"), locale, maxPurchaseDate);
    }

    if (systemIdFrom!=null && systemIdFrom.length()>0) {
      outputParameter(R.getString("Von"), systemIdFrom);
    }
    if (systemIdTo!=null && systemIdTo.length()>0) {
      outputParameter(R.getString("Bis"), systemIdTo);
    }

    if (interKreis!=null && interKreis.length()>0) {
      outputParameter(R.getString("Interessenskreis"), interKreis);
    }

    if (medArtKb!=null && medArtKb.length()>0) {
      outputParameter(R.getString("Medienart"), medArtKb);
    }

    // The minimum-loan parameter is shown only when positive.
    if (minLoan>0) {
      outputParameter(R.getString("Mindest-Ausleihe"), Integer.toString(minLoan));
    }

    endTable();

    setDefaultProportion(prop1);
    beginTable();
    
    // The choice of header layout must match the row layout chosen below, since both read the same
    // parameter.
    if (Parameter.getInstance().isSeparateAuthorTitle()) {
      outputHead(
        new String[] {
          R.getString("Ausl"), R.getString("Expl"),
          R.getString("Autor"), R.getString("Titel"),
          R.getString("InterKreis"), R.getString("Signatur")
        }, prop2, allign2);
    } else {
      outputHead(
        new String[] {
          R.getString("Ausl"), R.getString("Expl"),
          R.getString("Titel"),
          R.getString("InterKreis"), R.getString("Signatur")
        }, prop1, allign1);
    }
    

    Iterator<Record> iterator = records.iterator();
    while (iterator.hasNext()) {
      Record record = iterator.next();
      // A minLoan of 0 shows every record. With minLoan 3, a record with 2 loans is left out of
      // the output, though it stays in records.
      if (minLoan!=0 && record.loans<minLoan) continue;
      if (Parameter.getInstance().isSeparateAuthorTitle()) {
        println(new String[] {
                  String.valueOf(record.loans),  String.valueOf(record.items),
                  record.autor, record.title,
                  String.valueOf(record.interKreis), String.valueOf(record.sign)
                }, prop2, allign2);
      } else {
        println(new String[] {
                  String.valueOf(record.loans),  String.valueOf(record.items),
                  record.rakZei,
                  String.valueOf(record.interKreis), String.valueOf(record.sign)
                }, prop1, allign1);
      }
    }

    endTable();

    endHtml();
    // Closes the file, so each output needs a newly opened file.
    out.close();
  }

}

/*
 * Writes an HTML inventory list of catalogue records and their media, grouped by room. runCore
 * prints the chosen filters and builds one joined query ordered by room and catalogue order. It
 * then walks the rows, keeping state for the catalogue record currently being collected. When
 * KatalogNi changes, outLast writes the finished record using the snapshot, totals and item labels
 * gathered from its rows, and new values are loaded. A change of room closes the table, breaks the
 * page and starts a new table with its heading.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.util.StringFunctions;

import java.util.HashMap;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoKataMedia;
import lib.data.DoKlarSyst;
import lib.data.KataWhereCondition;

/**
 * The two constructors differ only in the filter: a signature range or a classification number.
 */
public class InventoryList extends HTMLOutputThread {

  // Parameter
  private String sort;
  /**
   * Room and signature bounds of the filter; fromRaum and toRaum must not be null when runCore
   * starts.
   */
  private String fromRaum;
  private String toRaum;
  private String fromSign, toSign;
  private int classiNi;
  private boolean notOnLoanOnly;
  
  // Spaltenauswahl
  private Vector<String> columnHeaders;
  /**
   * Column names, matched by position with columnValues in outLast. Headers are printed
   * separately, so both lists need the same order.
   */
  private Vector<String> columnNames;
  private Vector<String> columnValues;
  
  // Exemplarinfo
  private boolean itemInfos;
  private DoKlarSyst doKlarSyst;
  private DoKataMedia doKataMedia;
  private DoAusl doAusl;
  /**
   * Item labels of the current record, split by whether a loan row exists for them, and listed
   * only when itemInfos is set.
   */
  private Vector<String> mediaExisting;
  private Vector<String> mediaOnLoan;
  private double price = 0;
  
  /**
   * Per-record totals, reset whenever a new KatalogNi begins.
   */
  private int countMed = 0;
  private int countLoan = 0;
  private int countNvf = 0;
  
  // last data
  private HashMap<String, Object> originalBefore = null;
  private String lastRaum, lastRAKline1;
  private int lastKatalogNi = -1;

  
  public InventoryList(DesktopExtendedSessionResources sessionResources, String fromRaum, String toRaum,
                       String fromSign, String toSign, boolean notOnLoanOnly, 
                       Vector<String> columnHeaders, Vector<String> columnNames,
                       boolean itemInfos) {
    super(sessionResources);

    this.fromRaum = fromRaum;
    this.toRaum = toRaum;
    this.fromSign = fromSign;
    this.toSign = toSign;
    this.notOnLoanOnly = notOnLoanOnly;
    this.columnHeaders = columnHeaders;
    this.columnNames = columnNames;
    this.itemInfos = itemInfos;
    
    setOutputFolder( Global.getPerpustakaanUserDataDir() );
  }
  

  public InventoryList(DesktopExtendedSessionResources sessionResources, String fromRaum, String toRaum,
                       int classiNi, boolean notOnLoanOnly, 
                       Vector<String> columnHeaders, Vector<String> columnNames,
                       boolean itemInfos) {
    super(sessionResources);

    this.fromRaum = fromRaum;
    this.toRaum = toRaum;
    this.classiNi = classiNi;
    this.notOnLoanOnly = notOnLoanOnly;
    this.columnHeaders = columnHeaders;
    this.columnNames = columnNames;
    this.itemInfos = itemInfos;
    
    setOutputFolder( Global.getPerpustakaanUserDataDir() );
  }


  public String getFileName() {
    return "inventory"+HtmlFile.HTML_FILE_EXTENSION;
  }

  
  public void set(String sort) {
    this.sort = sort;
  }

  
  public void runCore(DataObjectConstructionDetails docd) throws Exception {
    doKataMedia = new DoKataMedia(docd);
    doAusl = new DoAusl(docd);

    createOutputFile(sessionResources.getAppResStr("Inventurliste"), "Perpustakaan");
    
    out.outputHeader();
    
    out.writeln("<H1>"+sessionResources.getAppResStr("Inventurliste")+"</H1>");
    out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
    
    if (fromRaum.length()>0) 
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Von_Raum")+":", fromRaum });

    // The bound is shown unless it is empty or equals the literal "zzzzzzzzzz".
    if (toRaum.length()>0 && !"zzzzzzzzzz".equals(toRaum)) 
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Bis_Raum")+":", toRaum });

    if (fromSign!=null && fromSign.length()>0)
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Von_Signatur")+":", fromSign });

    if (toSign!=null && toSign.length()>0 && !"zzzzzzzzzz".equals(toSign)) 
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Bis_Signatur")+":", toSign });

    if (classiNi!=0) {
      // The classification data object is created once and reused.
      if (doKlarSyst==null) doKlarSyst = new DoKlarSyst();
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Signatur")+":", doKlarSyst.getAll(classiNi) });
    }

    if (notOnLoanOnly) 
      out.writeTableRow(new String[] { sessionResources.getAppResStr("Einschraenkung")+":",
                                       sessionResources.getAppResStr("keine_ausgeliehene_Medien")});
    
    out.writeTableRow(new String[] { sessionResources.getAppResStr("Stand")+":", (new DateString()).getEditableDateStringShort() });

    out.endTable();
    
    KataWhereCondition wc = new KataWhereCondition(doKataMedia);

    // Quotes are doubled so the value stays inside its SQL literal.
    if (fromRaum!=null) 
      wc.append("RaumBez >= '"+fromRaum.replace("'", "''")+"'");
    
    if (toRaum!=null && toRaum.length()>0) 
      wc.append("RaumBez <= '"+toRaum.replace("'", "''")+"'");
    
    if (fromSign!=null) 
      wc.append("SystemId >= '"+fromSign.replace("'", "''")+"'");
    
    if (toSign!=null && toSign.length()>0) 
      wc.append("SystemId <= '"+toSign.replace("'", "''")+"'");

    if (classiNi>0) wc.consider(classiNi, true);
    
    // Keeps only media with no row in the loan table.
    if (notOnLoanOnly) wc.append("MedienNi not in (select MedienNi from Ausleihe)");

    String whereCond = wc.toString();

    // Sortierung
    String order = "RaumBez";
    // Sorting by signature adds the signature columns after the room unless the system-id setting
    // is "K". Room always comes first because the grouping below depends on it.
    if ("S".equals(sort) && !"K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
      order += ", SystemId";
      order += ", SignFort";
      order += ", SignTeil3";
    }
    order += ", SortFolge";
    order += ", MedienEtik";
    
    setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));

    String query = doKataMedia.getSelectString();
    if (!"".equals(whereCond)) query += " where "+whereCond;
    query += " order by "+order;
    doKataMedia.openQuery(query);

    out.println("");

    while (isToRun() && doKataMedia.nextRow()) {
      setStatusInformation(doKataMedia.getRAKline1());

      String raum = doKataMedia.getText("RaumBez");
      int katalogNi = doKataMedia.getInt("KatalogNi");

      if (lastKatalogNi!=katalogNi) {
        
        // The previous record is written before its column values and totals are replaced.
        if (originalBefore!=null) outLast();

        // Katalogdaten neu laden
        columnValues = new Vector<String>();
        for (String columnName : columnNames) {
          if ("Signatur".equals(columnName)) {
            columnValues.add(doKataMedia.getSignature());
          } else if ("Verlag".equals(columnName)) { 
            columnValues.add(doKataMedia.getVerlagKomplett());
          } else if ("Preis".equals(columnName)) {
            price = doKataMedia.getDouble(A.PREIS);
            if (price>0) {
              columnValues.add(StandardDecimalFormat.getInstance().format(price));
            } else {
              columnValues.add("");
            }
          } else {
            columnValues.add(doKataMedia.getTextNoMatterWhatTypeOfColumn(columnName));
          }
        }
        
        // last data
        mediaExisting = new Vector<String>();
        mediaOnLoan = new Vector<String>();
        countMed = 0;
        countLoan = 0;
        countNvf = 0;
        price = 0;

        // lastRaum is null at the first row, so a heading is always written for the first room.
        // originalBefore is still null then, so no table is closed before it.
        if (!raum.equals(lastRaum)) {
          if (originalBefore!=null) {
            out.endTable();
            out.writeln("<p>");
            out.pageBreak();
          }
          out.writeln("<b>"+
                        ( "Raum: "+( raum.length()>0 ? raum : sessionResources.getAppResStr("Ohne_Angabe")) )
                        +"</B>");
          out.beginTable();
          outputTableHeading();
        }
      
      }

      // Rows whose MedienNi is 0 or less describe no medium and add to no count.
      if (doKataMedia.getInt("MedienNi")>0) {
        countMed++;
        // A medium counts as on loan when a loan row for it loads.
        if (doAusl.load(doKataMedia.getInt("MedienNi"))) {
          countLoan++;
          mediaOnLoan.add(doKataMedia.getText("MedienEtik"));
        } else {
          mediaExisting.add(doKataMedia.getText("MedienEtik"));
        }
        
        // A nonzero NichtVfNi marks a medium as not available. It is counted independently of the
        // loan check.
        if (doKataMedia.getInt("NichtVfNi")!=0) { 
          countNvf++;
        }
      }

      // Preis (immer hoechster)
      double d = doKataMedia.getDouble(A.PREIS);
      if (d>price) price = d;
      
      // last data from current
      originalBefore = doKataMedia.getOriginal();
      lastRaum = raum;
      lastKatalogNi = katalogNi;
      lastRAKline1 = doKataMedia.getRAKline1();
    }

    // The last record is written after the loop, because no change of KatalogNi follows it.
    if (originalBefore!=null) outLast();

    out.endTable();
    out.outputFooter();
    
    doKataMedia.closeQuery();
    out.close();
  }

  
  private void outLast() {

    out.beginRow();

    // The media type is read from the saved row, not from the current query position.
    out.outTD((String)originalBefore.get(doKataMedia.unifyColumnName("MedArtKb")));
    out.outTD(lastRAKline1);

    // i starts at -1 so the pre-increment gives index 0 for the first value.
    int i = -1;
    for (String columnValue : columnValues) {
      String columName = columnNames.elementAt(++i);
      if ("Preis".equals(columName)) {
        out.outTDr(columnValue);
      } else {
        out.outTD(columnValue);
      }
    }

    out.outTDr(countMed);
    out.outTDr(countNvf);           // nicht verfuegbar
    out.outTDr(countLoan);          // verliehen
    // Available items are all items minus those on loan and those not available; for example 5 - 1
    // - 1 = 3.
    out.outTDr((countMed-countLoan-countNvf));  // verfuegbar
    
    out.endRow();

    // vor Ort
    if (itemInfos && mediaExisting!=null && mediaExisting.size()>0) {
      out.beginRow();
      out.outTD("");
      // optimizeNumberList condenses the item labels into one list, and the cell spans the rest of
      // the row.
      out.outTD(sessionResources.getAppResStr("vor_Ort")+": "+ StringFunctions.optimizeNumberList(mediaExisting), 999);
      out.endRow();
    }
    
    // verliehen
    if (itemInfos && mediaOnLoan!=null && mediaOnLoan.size()>0) {
      out.beginRow();
      out.outTD("");
      out.outTD(sessionResources.getAppResStr("verliehen")+": "+ StringFunctions.optimizeNumberList(mediaOnLoan), 999);
      out.endRow();
    }
  
  }
  
  
  private void outputTableHeading() {
    out.beginRow();
    
    out.outTDb(sessionResources.getAppResStr("MA"));
    out.outTDb(sessionResources.getAppResStr("Titel"));
    
    for (String columnHeader : columnHeaders) {
      // A header is right-aligned like the price values when the localised price text ends with
      // that header.
      if ( sessionResources.getAppResStr("Preis").endsWith(columnHeader) ) {
        out.outTDrb(columnHeader);
      } else {
        out.outTDb(columnHeader);
      }
    }

    out.outTDrb(sessionResources.getAppResStr("Bstd"));
    out.outTDrb(sessionResources.getAppResStr("Nvf"));
    out.outTDrb(sessionResources.getAppResStr("Verl2"));
    out.outTDrb(sessionResources.getAppResStr("Verf"));

    out.endRow();

    // An empty row follows the heading.
    out.writeln("<TR></TR>");
  }
  
  
  private String getLabel(String labelId) {
    // The resource text for labelId, passed through Miscellaneous.getReplacement.
    return Miscellaneous.getReplacement(sessionResources.getAppResStr(labelId));
  }
  

}

/*
 * Copies a dBase library database, read over the JDBC-ODBC bridge, into the application's catalog,
 * media, reader and loan tables in four passes that run in a fixed order. The media pass creates
 * or reuses catalog entries and must run first, because the keyword pass reaches catalog entries
 * through media barcodes. The reader pass must come before the loan pass, which looks up readers
 * and media by barcode. Each pass stops early once isToRun turns false. The DoKata, DoMedien and
 * DoLeser objects carry their current row from one pass into the next, and every text value read
 * goes through the character replacement in DbaseDataObject.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class ImportFromPsBiblio extends InterruptibleProcess {
  private int mediaCounter;

  /**
   * Standalone entry point: registers the id counter table and its columns, opens the main
   * connection, imports from a fixed directory and then closes the main connection. Driver and SQL
   * failures are only logged, so the close still runs after them.
   */
  public static void main(String[] args) {
    IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
    Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
    Global.getInstance().createOrCheckConnections();

    try {
      new ImportFromPsBiblio(new BatchThreadControllerFrame()).importData(new File("C:\\Temp\\psbiblio\\Datenbanken"));
    } catch (java.lang.ClassNotFoundException e) {
      Logger.getInstance().error(ImportFromPsBiblio.class, e);
    } catch (java.sql.SQLException e) {
      Logger.getInstance().error(ImportFromPsBiblio.class, e);
    }

    Global.getInstance().closeMainConnection();
  }

  public ImportFromPsBiblio(BatchThreadControllerFrame controllerFrame) {
    super(controllerFrame);
  }

  public void importData(File dbDir) throws java.lang.ClassNotFoundException, java.sql.SQLException {
    DoKata doKata = new DoKata();
    doKata.setSilentUpdate(true);
    DoMedien doMedien = new DoMedien();
    doMedien.setSilentUpdate(true);

    // The connection string points the dBase driver at the directory, so each .dbf file there
    // appears as a table (medien, swort, benutzer, ausleih). The charSet property requests
    // ISO-8859-1 decoding, and login waits at most 30 seconds.
    String dbName = "jdbc:odbc:Driver={Microsoft dBase-Treiber (*.dbf)};DefaultDir=" + dbDir.getPath();
    Properties props = new Properties();
    props.put("charSet", "ISO-8859-1");
    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
    DriverManager.setLoginTimeout(30);
    Connection dbConnection = DriverManager.getConnection(dbName, props);
    
    // Rows arrive sorted by ISBN and title, so copies of one work come in a run; these two
    // variables remember the previous row to detect that.
    String lastISBN = null;
    String lastTitle = null;
    DirectDataObject diDo = new DbaseDataObject(dbConnection, "medien");
    diDo.select("*", (WhereCondition) null, "ISBN, Titel");
    while (isToRun() && diDo.nextRow()) {
      mediaCounter++;
      String isbn = diDo.getText("ISBN");
      String titel = diDo.getText("Titel");
      setStatusInformation(isbn + " / " + titel);
      // A row reuses the entry still loaded in doKata when both its ISBN and its title are
      // non-empty and equal the previous row's; otherwise an existing entry is looked up by ISBN.
      // An empty ISBN always creates a new entry. Example: rows (111, A), (111, A) give one
      // catalog entry with two media, while two rows with an empty ISBN give two entries.
      if ((isbn.length() > 0 && isbn.equals(lastISBN) && titel.length() > 0 && titel.equals(lastTitle)) 
          || (isbn.length() > 0 && doKata.loadByISBN(isbn))) {
        // vorhandener Katalogeintrag wird weiterverwendet
      } else {
        doKata.newRowWithNextIdentifierAllocation();
        doKata.setText("Titel", titel);
        doKata.setText("Autor", diDo.getText("AUTOR"));            
        doKata.setText("ISBN", isbn);            
        doKata.setText("SystemId", diDo.getText("SIG"));
        doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);            
        // A GRUPPE1 of 13 replaces the default media type at index 0 with the one at index 2 of
        // the static short descriptions.
        int gruppe1 = diDo.getInt("GRUPPE1");
        if (gruppe1 == 13) {
          doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[2]);            
        }
        doKata.setText("UntTitel", diDo.getText("UTITEL"));
        doKata.setText("Bandangabe", diDo.getText("BAND"));
        doKata.setText("Verlag", diDo.getText("VERLAG"));
        try {
          // An empty or non-numeric EJAHR makes parseInt throw, so ErschJahr stays unset for that
          // entry.
          doKata.setInt("ErschJahr", Integer.parseInt(diDo.getText("EJAHR"))); 
        } catch (NumberFormatException e) {
          // ungueltiges Erscheinungsjahr wird ignoriert
        }
        doKata.setDate("ErfassDat", diDo.getDate("ZUDAT"));            
        doKata.save();
      }
      // Each source row becomes exactly one media record, linked to whatever catalog entry doKata
      // holds at this point.
      doMedien.newRowWithNextIdentifierAllocation();
      doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
      doMedien.setText("MedienEtik", diDo.getText("MNUMMER"));
      doMedien.setDouble("Preis", diDo.getDouble("PREIS"));
      doMedien.setDate("KaufDat", diDo.getDate("ZUDATUM"));
      doMedien.setText("ZugangsNr", diDo.getText("SIG"));
      doMedien.setDate("ErfassDat", diDo.getDate("ZUDAT"));            
      doMedien.save(false, false);
      lastISBN = isbn;
      lastTitle = titel;
    }
    diDo.closeQuery();
    
    // Keywords are sorted by INVNUM, so all words of one item are contiguous; they are joined with
    // " ; " and written to that item's catalog entry.
    diDo = new DbaseDataObject(dbConnection, "swort");
    diDo.select("*", (WhereCondition) null, "INVNUM");
    String lastInvnum = null;
    String catchwords = null;
    while (isToRun() && diDo.nextRow()) {
      String invnum = diDo.getText("INVNUM");
      // On a new INVNUM the finished group is saved first, and then the media record with that
      // barcode is loaded to reach its catalog entry. catchwords is null only before the first
      // row, so no save happens before a group exists.
      if (!invnum.equals(lastInvnum)) {
        if (catchwords != null) {
          doKata.setText("Schlagwort", catchwords);
          doKata.save();
        }
        catchwords = "";
        doMedien.loadByBarcode(invnum);
        doKata.load(doMedien.getInt("KatalogNi"));
      }
      if (catchwords.length() > 0) {
        catchwords += " ; ";
      }
      catchwords += diDo.getText("WORT");
      lastInvnum = invnum;
    }
    // Saves the last group, which no INVNUM change triggers; this also runs after an interruption.
    // Example: rows (7, Tier), (7, Hund), (8, Haus) save "Tier ; Hund" inside the loop and "Haus"
    // here.
    if (catchwords != null) {
      doKata.setText("Schlagwort", catchwords);
      doKata.save();
    }
    diDo.closeQuery();
    
    diDo = new DbaseDataObject(dbConnection, "benutzer");
    DoLeser doLeser = new DoLeser();
    doLeser.setSilentUpdate(true);
    DoAuslGru doAuslGru = new DoAuslGru();
    diDo.select("*");
    while (isToRun() && diDo.nextRow()) {
      doLeser.newRowWithNextIdentifierAllocation();
      String nachname = diDo.getText("NACHNAME");
      String vorname = diDo.getText("VORNAME");
      setStatusInformation(nachname + ", " + vorname);
      doLeser.setText("Nachname", nachname);
      doLeser.setText("Vorname", vorname);
      doLeser.setText("AusweisId", diDo.getText("BNUMMER"));
      doLeser.setText("Institut", diDo.getText("BEMERKUNG"));
      doLeser.setDate("ErfassDat", diDo.getDate("ANMDAT"));
      doLeser.setText("Geschlecht", diDo.getText("GENUS").toUpperCase());

      String t = diDo.getText("KLASSE");
      if (t.length() > 0) {
        // Loan groups are looked up by the KLASSE name and created once, so readers in the same
        // class share one group. An empty KLASSE leaves AuslGruNi unset.
        if (!doAuslGru.loadByAuslGruBz(t)) {
          doAuslGru.newRowWithNextIdentifierAllocation();
          doAuslGru.setText("AuslGruBz", t);
          doAuslGru.save();
        }
        doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
      }
      doLeser.setText("Strasse", diDo.getText("STRASSE"));
      doLeser.setText("PLZ", diDo.getText("PLZ"));
      doLeser.setText("Ort", diDo.getText("ORT"));
      doLeser.setText("FonPrivat", diDo.getText("TELEFON"));
      doLeser.setText("emailPriv", diDo.getText("EMAIL"));
      doLeser.setDate("Geboren", diDo.getDate("GEBDAT"));              
      doLeser.save();
    }
    diDo.closeQuery();
        
    // Loans find readers and media through the barcodes stored in the earlier passes, so both must
    // already be imported.
    diDo = new DbaseDataObject(dbConnection, "ausleih");
    DoAusl doAusl = new DoAusl();
    doAusl.setSilentUpdate(true);
    diDo.select("*");
    while (isToRun() && diDo.nextRow()) {
      doAusl.newRow();
      String ausweisID = diDo.getText("BNUM");
      String medienEtik = diDo.getText("MNUM");
      setStatusInformation(ausweisID);
      doLeser.loadByBarcode(ausweisID);
      doMedien.loadByBarcode(medienEtik);
      doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
      doAusl.setInt("MedienNi", doMedien.getIdentifyValueInt());
      doAusl.setDate("Rueckgabe", diDo.getDate("RDATUM"));
      doAusl.setDate("AuslDatum", diDo.getDate("ADATUM"));
      doAusl.save();
    }
    diDo.closeQuery();
        
  }
  
  
  /**
   * Number of media rows processed by importData, including rows that reused an existing catalog
   * entry.
   */
  public int getImportAmount() {
    return mediaCounter;
  }
  

  /**
   * Wraps DirectDataObject so that text from every dBase table in the import passes through the
   * same character replacement before use.
   */
  class DbaseDataObject extends DirectDataObject {
    
    public DbaseDataObject(Connection newDbConnection, String tableName) {
      super(newDbConnection, tableName);
    }

    @Override
    public String getText(String columnName) {
      // Umlaute aus der dBase-Kodierung korrigieren
      return super.getText(columnName).replace('³', 'ü').replace('õ', 'ä').replace('Ú', 'é').replace('÷', 'ö').replace('¯', 'ß').replace('¶', 'ô');
    }
  }

}

/*
 * Migrates a library's data from three delimited text files in consecutive passes: catalogue list,
 * readers, then loans. Each pass skips the first row as a header and stops early when isToRun
 * turns false. importRow turns one catalogue line into a catalogue row and a linked media row. The
 * loan pass then finds media and readers by barcode, so it depends on the two earlier passes
 * having stored them and on doLeser having been created by the reader pass. main creates the
 * controlling frame and starts the thread, and the run always ends by closing the main connection
 * and exiting.
 */
package lib.single;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lib.common.Global;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.wui.GlobalInWui;

public class ISSImport extends InterruptibleBatchThread
{
  /**
   * This is set only in main, so runCore can report status only when the job was started from
   * main; otherwise frame is null.
   */
  private static BatchThreadControllerFrame frame;

  public ISSImport()
  {
    super(GlobalInWui.getInstance());
  }

  public static void main(String[] args)
  {
    frame = new BatchThreadControllerFrame();
    frame.setTitle("Datenimport");
    InterruptibleBatchThread thread = new ISSImport();
    thread.setThreadController(frame);
    thread.start();
  }

  /**
   * Parses the day.month.year dates of the loan file and the fixed return date.
   */
  private static final DateFormat dateFormatddMMyyyy = new SimpleDateFormat("dd.MM.yyyy");

  private DataTextObjectWithDelimiter inputFile;
  private DoKata doKata;
  private DoMedien doMedien;
  private DoLeser doLeser;
  private DoAusl doAusl;

  public void runCore(DataObjectConstructionDetails docd)
  {
    // The identifier table names are configured first, before connections open and before any data
    // object allocates identifiers.
    IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
    Connection inputConn = null;
    try
    {
      inputFile = new DataTextObjectWithDelimiter("D:\\temp\\Roe\\Bib Liste manipuliert.csv");

      Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
      Global.getInstance().createOrCheckConnections();

      doKata = new DoKata();
      doMedien = new DoMedien();

      // The first row of each file is consumed unread as a header.
      inputFile.nextRow();
      while (isToRun() && inputFile.nextRow())
      {
        frame.setStatusInformation(inputFile.getText(4).trim());
        importRow();
      }
      
      inputFile = new DataTextObjectWithDelimiter("D:\\temp\\Roe\\Leserdaten.csv");
      
      doLeser = new DoLeser();
      inputFile.nextRow();
      while (isToRun() && inputFile.nextRow())
      {
        frame.setStatusInformation(inputFile.getText(2).trim());

        // Each reader gets a new identifier, and columns 1 to 4 give card id, surname, first name
        // and town.
        doLeser.newRowWithNextIdentifierAllocation();
        doLeser.setText("AusweisId", inputFile.getText(1).trim());
        doLeser.setText("Nachname", inputFile.getText(2).trim());
        doLeser.setText("Vorname", inputFile.getText(3).trim());
        doLeser.setText("Ort", inputFile.getText(4).trim());
        doLeser.save();
      }
      
      inputFile = new DataTextObjectWithDelimiter("D:\\temp\\Roe\\Ausleihdaten.csv");
      
      doAusl = new DoAusl();
      inputFile.nextRow();
      while (isToRun() && inputFile.nextRow())
      {
        String medienEtik = inputFile.getText(2).trim();
        String ausweisId = inputFile.getText(3).trim();
        // Media and reader are located by the barcodes in columns 2 and 3 of the loan row, and a
        // failed lookup is printed with a marker.
        if (!doMedien.loadByBarcode(medienEtik))
          System.out.println(medienEtik + "?????!?!?!");
        if (!doLeser.loadByBarcode(ausweisId))
          System.out.println(ausweisId + "?????");
        frame.setStatusInformation(inputFile.getText(2).trim());

        doAusl.newRow();
        doAusl.setInt("MedienNi", doMedien.getIdentifyValueInt());
        doAusl.setInt("LeserNi", doLeser.getIdentifyValueInt());
        // The loan date from column 4 is parsed as day.month.year and converted through epoch
        // milliseconds into a java.sql.Date. An unparsable date throws ParseException, which ends
        // the whole run through the catch below.
        doAusl.setDate("AuslDatum", new Date(dateFormatddMMyyyy.parse(inputFile.getText(4).trim()).getTime()));
        doAusl.setDate("Rueckgabe", new Date(dateFormatddMMyyyy.parse("31.12.2020").getTime()));
          doAusl.save();
      }
    }
    catch (Exception ex)
    {
      // Any exception in any pass stops the remaining passes. It is logged, and finally still
      // closes the connection and exits.
      Logger.getInstance().error(this.getClass(), ex);
    }
    finally
    {
      if (inputConn != null)
      {
        try
        {
          inputConn.close();
        }
        catch (SQLException ex)
        {
          ex.printStackTrace();
        }
      }
      Global.getInstance().closeMainConnection();
      System.exit(0);
    }
  }

  private void importRow()
  {
    // Every catalogue line becomes a book, "Buc", with a newly allocated identifier.
    doKata.newRowWithNextIdentifierAllocation();

    doKata.setText("MedArtKb", "Buc");
    String sign = inputFile.getText(1).trim();
    // The signature is split at its last " / ", so "K 12 / Mue" gives SystemId "K 12" and SignFort
    // "Mue". A separator at index 0 or 1, or none at all, leaves the whole signature in SystemId.
    int pos = sign.lastIndexOf(" / ");
    if (pos > 1)
    {
      doKata.setText("SystemId", sign.substring(0, pos));
      doKata.setText("SignFort", sign.substring(pos+3));
    }
    else
      doKata.setText("SystemId", sign);

    String medienEti = inputFile.getText(2).trim();

    String author = inputFile.getText(3).trim();
    // VerfWerk is true exactly when an author is given.
    doKata.setBoolean("VerfWerk", author.length() > 0);
    doKata.setText("Autor", author);
    doKata.setText("Titel", inputFile.getText(4).trim());
    doKata.setText("Verlagsort", inputFile.getText(5).trim());
    // A year that getInt cannot read is skipped without an error, and ErschJahr is not set.
    try
    {
      doKata.setInt("ErschJahr", inputFile.getInt(6));
    }
    catch (Exception ex)
    {}
    doKata.setText("Verlag", inputFile.getText(7).trim());
    String auflage = inputFile.getText(8).trim();
    // Non-empty edition and page counts get suffixes, so "3" becomes "3. Aufl." and "240" becomes
    // "240 S.". Empty values stay empty.
    if (auflage.length() > 0)
      auflage = auflage + ". Aufl.";
    doKata.setText("Auflage", auflage);
    String umfang = inputFile.getText(9).trim();
    if (umfang.length() > 0)
      umfang = umfang + " S.";
    doKata.setText("Umfang", umfang);
    
    String schlagw = inputFile.getText(10).trim();
    // Line breaks inside the keyword cell become " ; " separators, so "Kant\nEthik" gives "Kant ;
    // Ethik".
    schlagw = schlagw.replaceAll("\n", " ; ");
    doKata.setText("Schlagwort", schlagw);
    doKata.setText("Annotation", inputFile.getText(11).trim());
    doKata.save();

    doMedien.newRowWithNextIdentifierAllocation();

    // The media row links to the catalogue row saved just above through its identifier and carries
    // the barcode from column 2.
    doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
    doMedien.setText("MedienEtik", medienEti);
    doMedien.save();

  }

}

/*
 * Imports catalogue records from a delimited text file in which each row carries one field of a
 * record, with column 5 holding the field number and column 7 its content. runCore walks the rows
 * in order, starts a new CatalogData at each "###" row and fills its fields from the numbered
 * rows. importRow writes the gathered data as a catalogue row plus a linked media row. The record,
 * its scan path and its media label live in instance fields that both methods share. main starts
 * the job as an interruptible batch thread controlled by a frame, and the run ends by closing the
 * main connection and exiting the JVM.
 */
package lib.single;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.sql.Connection;
import java.sql.SQLException;

import lib.common.CatalogData;
import lib.common.Global;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.wui.GlobalInWui;

public class FriedFrankImport extends InterruptibleBatchThread
{

  public FriedFrankImport()
  {
    super(GlobalInWui.getInstance());
  }

  public static void main(String[] args)
  {
    BatchThreadControllerFrame frame = new BatchThreadControllerFrame();
    frame.setTitle("Datenimport");
    InterruptibleBatchThread thread = new FriedFrankImport();
    thread.setThreadController(frame);
    thread.start();
  }

  private DataTextObjectWithDelimiter inputFile;
  private DoKata doKata;
  private DoMedien doMedien;

  public void runCore(DataObjectConstructionDetails docd)
  {
    Connection inputConn = null;
    try
    {
      inputFile = new DataTextObjectWithDelimiter("D:\\temp\\originalDoe.csv");
      // The connection specification must be assigned before createOrCheckConnections is called,
      // and the data objects are created only after that.
      Global.getInstance().connectionSpecification = new ConnectionSpecification("PerpustakaanFriedFrank");
      Global.getInstance().createOrCheckConnections();

      doKata = new DoKata();
      doMedien = new DoMedien();

      // Spalte 5: MAB-Feldnummer, Spalte 7: Feldinhalt
      while (isToRun() && inputFile.nextRow())
      {
        String mabNr = inputFile.getText(5);
        String value = inputFile.getText(7);
        String merk1 = null;
        String merk2 = null;
        // A "###" row opens a new record: a fresh CatalogData, no path yet, and the media label
        // from column 2 of this row. Field rows that come before the first "###" row would hit a
        // null catalogData.
        if ("###".equals(mabNr))
        {
          catalogData = new CatalogData();
          pfad = null;
          merk1 = null;
          merk2 = null;
          medienEtikett = inputFile.getText(2);
        }
        else if ("089".equals(mabNr))
        {
          merk1 = value;
        }
        else if ("091".equals(mabNr))
        {
          merk2 = value;
        }
        else if ("100".equals(mabNr))
        {
          // Field 100 also marks the entry as an author work through verfasserWerk.
          catalogData.autor = value;
          catalogData.verfasserWerk = true;
        }
        else if ("104".equals(mabNr))
        {
          catalogData.nebenEintr = value;
        }
        else if ("112".equals(mabNr))
        {
          if (catalogData.nebenEintr.length() > 0)
            catalogData.nebenEintr += " ; ";
          catalogData.nebenEintr += value;
        }
        else if ("200".equals(mabNr))
        {
          catalogData.koerpers = value;
        }
        else if ("331".equals(mabNr))
        {
          catalogData.titel = value;
        }
        else if ("335".equals(mabNr))
        {
          catalogData.untTitel = value;
        }
        else if ("403".equals(mabNr))
        {
          catalogData.auflage = value;
        }
        else if ("410".equals(mabNr))
        {
          catalogData.verlagsort = value;
        }
        else if ("412".equals(mabNr))
        {
          catalogData.verlag = value;
        }
        else if ("425".equals(mabNr))
        {
          // Field 425 goes to erschJahr when it parses as an integer, so "1998" gives 1998.
          // Anything else, such as "Jg. 3", makes parseInt throw NumberFormatException and is
          // stored as text in heft instead.
          try
          {
            catalogData.erschJahr = Integer.parseInt(value);
          }
          catch (RuntimeException hex)
          {
            catalogData.heft = value;
          }
        }
        else if ("433".equals(mabNr))
        {
          catalogData.umfang = value;
        }
        else if ("434".equals(mabNr))
        {
          catalogData.schlagwort = value;
        }
        else if ("451".equals(mabNr))
        {
          catalogData.reihe = value;
        }
        else if ("455".equals(mabNr))
        {
          catalogData.bandangabe = value;
        }
        else if ("501".equals(mabNr))
        {
          catalogData.zeitsTitel = value;
        }
        else if ("529".equals(mabNr))
        {
          catalogData.beilagen = value;
        }
        else if ("540".equals(mabNr))
        {
          catalogData.ISSN = value;
        }
        else if ("700".equals(mabNr))
        {
          catalogData.systemId = value;
        }
        else if ("B03".equals(mabNr))
        {
          catalogData.signFort = value;
        }
        else if ("M01".equals(mabNr))
        {
          // The M01 field holds a scan location, and its drive prefix is rewritten to the scan
          // directory. Setting pfad is what makes the record eligible for importRow below.
          pfad = StringFunctions.replaceAll(value, "Q:\\", 
            "R:\\General Frankfurt\\Bibliothek\\Scans\\");
        }
        if (pfad != null)
        {
          if (merk1 != null)
            System.out.println("089: " + merk1);
          if (merk2 != null)
            System.out.println("091: " + merk2);
          // The title is shown as progress before the record is written.
          setStatusInformation(catalogData.titel);
          importRow();
        }
      }
      if (pfad != null)
        importRow();
    }
    catch (Exception ex)
    {
      // Any failure ends the loop and is logged, and the finally block still closes the main
      // connection and exits.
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
      // System.exit ends the whole process here, whether the import succeeded or failed.
      System.exit(0);
    }
  }

  private void importRow()
  {
    // The catalogue row gets a freshly allocated identifier before any values are set on it.
    doKata.newRowWithNextIdentifierAllocation();
    doMedien.newRowWithNextIdentifierAllocation();

    // set copies the gathered CatalogData fields. The fixed kind "Auf" and the scan path are then
    // set on top, and Jahrgang repeats the year read back from ErschJahr.
    doKata.set(catalogData);
    doKata.setText("MedArtKb", "Auf");
    doKata.setText("InfoLink", pfad);
    doKata.setInt("Jahrgang", doKata.getWorkedOnInt("ErschJahr"));
    doKata.save();

    doMedien.newRowWithNextIdentifierAllocation();

    // The media row points at the catalogue row through KatalogNi, using the identifier of the
    // catalogue row just saved.
    doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
    doMedien.setText("MedienEtik", medienEtikett);
    doMedien.save();

  }
  
  /**
   * Holds the record under construction: runCore fills it, importRow writes it, and each "###" row
   * replaces it.
   */
  private CatalogData catalogData;
  /**
   * Holds the rewritten scan path from field M01. It is reset to null at each "###" row, so a new
   * record is not imported before its own M01 row arrives.
   */
  private String pfad;
  /**
   * Holds the media label from column 2 of the "###" row, which importRow stores as MedienEtik.
   */
  private String medienEtikett;

}

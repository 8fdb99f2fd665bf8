/*
 * Updates existing catalogue entries from a delimited export. For each data row whose column 35 is
 * not "H", the medium is found by the barcode in column 1, its catalogue row is loaded through
 * KatalogNi, and SignFort is overwritten with column 12. The first row is skipped as a header.
 * runCore has no catch, so an exception propagates, but finally still closes the main connection
 * and exits the JVM.
 */
package lib.single;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.sql.Connection;
import java.sql.SQLException;

import lib.common.Global;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.wui.GlobalInWui;

public class KantGymExtend extends InterruptibleBatchThread
{
  /**
   * Assigned only in main, and runCore needs it for status output.
   */
  private static BatchThreadControllerFrame frame;

  public KantGymExtend()
  {
    super(GlobalInWui.getInstance());
  }

  public static void main(String[] args)
  {
    frame = new BatchThreadControllerFrame();
    frame.setTitle("Datenimport");
    InterruptibleBatchThread thread = new KantGymExtend();
    thread.setThreadController(frame);
    thread.start();
  }

  private DataTextObjectWithDelimiter inputFile;
  private DoKata doKata;
  private DoMedien doMedien;

  public void runCore(DataObjectConstructionDetails docd)
  {
    IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
    Connection inputConn = null;
    try
    {
      Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
      Global.getInstance().createOrCheckConnections();

      doKata = new DoKata();
      doMedien = new DoMedien();

      inputFile = new DataTextObjectWithDelimiter("D:\\temp\\exampleschool\\ASB.csv");
      inputFile.nextRow();
      while (isToRun() && inputFile.nextRow())
      {
        String art = inputFile.getText(35).trim();
        // Rows marked "H" are skipped entirely, and for the others the title in column 18 is shown
        // as progress.
        if (! "H".equals(art))
        {
          frame.setStatusInformation(inputFile.getText(18).trim());
          importSignfort();
        }
      }
      inputFile.close();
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

  private void importSignfort()
  {
    String medNr = inputFile.getText(1).trim();
    // Barcodes without a medium are printed and the row is skipped, so no catalogue entry is
    // touched.
    if (doMedien.loadByBarcode(medNr))
    {
      doKata.load(doMedien.getInt("KatalogNi"));
      doKata.setText("SignFort", inputFile.getText(12).trim());
      doKata.save();
    }
    else
      System.out.println("bad medNr " + medNr);
  }

}

/*
 * Writes an HTML report of a mobile scanner import and opens it in a browser. runCore first writes
 * a parameter table holding the date, the import count and the failure count. It then writes a
 * three-column table with one row per failure, listing the card id, the media barcode and the
 * remark. The row loop ends early once isToRun() turns false.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.MobileScannerImport;
import lib.common.R;

public class MobileScannerReport extends ProportionalListReportByHtml
{
   /**
    * Column proportions for the failure table, adding up to 50.
    */
   private static final int prop1[] = { 10, 10, 30 };
   /**
    * Used as the colspan so that one cell spans the full table width.
    */
   private static final int propSumMax = 52;
   private static final int allign1[] = new int[3];

   private MobileScannerImport.Result result;

   public MobileScannerReport(DesktopExtendedSessionResources sessionResources,
         MobileScannerImport.Result result) throws IOException
   {
      // The report goes to the Scanner-Import-Report path in the Ausleihen folder of the user data
      // directory.
      super(sessionResources, Global.getPerpustakaanUserDataDir() + File.separator + 
            "Ausleihen" + File.separator + "Scanner-Import-Report", 
            R.getString("Scanner-Import-Bericht"), "Perpustakaan");
      this.result = result;
      this.setLeftMargin(4);
      this.setRightMargin(0);
   }

   public void runCore(DataObjectConstructionDetails docd)
   {
      beginHtml();
      outputTitle(R.getString("Scanner-Import-Bericht"));

      setDefaultProportion(null);
      beginTableNormal();
      outputParameter(R.getString("Stand"),
            new DateString().getEditableDateStringShort());
      outputParameter(R.getString("Eingelesen"), String.valueOf(result.importCount));
      outputParameter(R.getString("Nicht_gefunden"), String.valueOf(result.failures.size()));
      endTable();

      setDefaultProportion(prop1);
      beginTable();
      // The heading and rows are written only when failures exist; the table is opened and closed
      // either way.
      if (result.failures.size() > 0)
      {
         outputHead(new String[] { 
               R.getString("Ausweis-Nr"), 
               R.getString("Medien-Barcode"), 
               R.getString("Bemerkung") 
            },
            prop1, allign1);
         Iterator<MobileScannerImport.Result.Failure> corrIter = result.failures.iterator();
         // Checking isToRun() before each row lets the run be stopped partway; the status shows
         // the media label being written.
         while (isToRun() && corrIter.hasNext())
         {
            MobileScannerImport.Result.Failure corr = corrIter.next();
            setStatusInformation(corr.medienEtik);
            println(new String[] {
                  corr.ausweisId,
                  corr.medienEtik,
                  corr.description },
               prop1, allign1);
         }
      }
      endTable();
      endHtml();
      presentInBrowser();
   }

   private void printHLineInTable()
   {
      out.writeln("<tr><td colspan=\"" + propSumMax + "\" ><hr></td></tr>");
   }

   private void printEmptyRow(int amount)
   {
      for (int i = 0; i < amount; i++)
         out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");
   }
}

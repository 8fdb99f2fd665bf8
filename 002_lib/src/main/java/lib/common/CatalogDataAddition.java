/*
 * Fills catalog records whose SystemId lies in a given range with data fetched from catalog
 * sources. setSignature and setStatusInfoPresenter, and optionally setMode, must be called before
 * add. add walks the matching DoKata rows, fetches data by ISBN or ISSN through
 * CatalogDataFetchThread, saves each record for which a source was found, and leaves counts that
 * getCounter and getSuccessCount report.
 */
package lib.common;

import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StatusInfoPresenter;

import java.io.File;

import lib.data.DoKata;

/**
* <div class="de">Daten aus Katalogdatenquellen übernehmen</div>
*/
public class CatalogDataAddition
{
 private SessionResources sessionResources;
 private InterruptibleBatchThread aliveConfirmer;
 private StatusInfoPresenter statusInfoPresenter;
 /**
  * Only the value 2 turns on overriding existing values in DoKata; any other value passes false.
  */
 private int mode = 0; // 2 = overwrite existent data
 private String signFrom;
 private String signTo;
 /**
  * counter counts rows for which a fetch was tried, and success counts those where a source
  * delivered data; add resets both.
  */
 private int counter;
 private int success;
 
 public CatalogDataAddition(DesktopExtendedSessionResources sessionResources, InterruptibleBatchThread aliveConfirmer)
 {
  this.sessionResources = sessionResources;
  this.aliveConfirmer = aliveConfirmer;
 }
 
 public void setStatusInfoPresenter(StatusInfoPresenter statusInfoPresenter)
 {
  this.statusInfoPresenter = statusInfoPresenter;
 }
 
 public void setMode(int mode)
 {
  this.mode = mode;
 }
 
 public void setSignature(String signFrom, String signTo)
 {
  this.signFrom = signFrom;
  this.signTo = signTo;
 }
 
 public void add()
 {
  CatalogDataFetchThread dataFetcher = new CatalogDataFetchThread((DesktopExtendedSessionResources)sessionResources);
  ImageFetcher imageFetcher = new ImageFetcher();
  DoKata doKata = new DoKata();
  doKata.setSilentUpdate(true);
  doKata.setOverrideExistent(mode == 2);
  counter = 0;
  success = 0;
  // Selects the inclusive range signFrom to signTo, ordered by SystemId, with both bounds escaped
  // for the SQL literal.
  doKata.select("*","SystemId >= '" + escapeQuotes(signFrom) + "' and SystemId <= '" + escapeQuotes(signTo) + "'", "SystemId");
  // The loop stops early once aliveConfirmer no longer wants to run, leaving the counts of the
  // rows handled so far.
  while (aliveConfirmer.isToRun() && doKata.nextRow())
  {
   statusInfoPresenter.setStatusInformation(counter + ".: " + doKata.getRAKline1());
   String isbn = doKata.getText("ISBN");
   String issn = doKata.getText("ISSN");
   dataFetcher.setISBN(isbn);
   dataFetcher.setISSN(issn);
   // A valid ISBN takes precedence; the ISSN is used only when the ISBN is empty or invalid, and
   // rows with neither are skipped without being counted.
   if (isbn.length() > 0 && Global.getInstance().isIsbnValid(isbn))
   {
    counter++;
    // run is called directly, so the fetch happens on the calling thread.
    dataFetcher.run();
    if (dataFetcher.getSource() != null)
    {
     success++;
    doKata.set(dataFetcher.getCatalogData());
    doKata.save();
    }
    // The image is fetched whether or not the catalog fetch succeeded, and it is stored in the
    // image directory as "M" followed by the record id.
    if (!"N".equals(imageFetcher.importImage))
    {
    imageFetcher.fetchAndSave(isbn, ParamLoc.getImageDirectoryPath() + File.separatorChar + "M" +
       doKata.getIdentifyValueInt());
    }
   }
   else if (issn.length() > 0)
   {
    counter++;
    dataFetcher.run();
    if (dataFetcher.getSource() != null)
    {
     success++;
     doKata.set(dataFetcher.getCatalogData());
     doKata.save();
    }
   }
  }
  doKata.closeQuery();
  // Example: 3 successful fetches out of 5 attempts give "3 von 5 erfolgreich".
  dataFetcher.setEventMessage(success + " von " + counter + " erfolgreich");
 }
 
 // doubles single quotes so the value can be embedded in an SQL string literal
 private static String escapeQuotes(String value)
 {
  // String.valueOf turns a null bound into the text "null" before quoting.
  return String.valueOf(value).replace("'", "''");
 }
 
 public int getCounter()
 {
  return counter;
 }
 
 public int getSuccessCount()
 {
  return success;
 }
 
}

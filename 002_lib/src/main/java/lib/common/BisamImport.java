/*
 * Imports catalog records from delimited text files, which must provide at least the columns
 * Inventarnr and Titel. Each public entry point first settles the delimiter, then wraps the input
 * in a DataTextObjectWithDelimiter and hands it to the private importData. That method finds the
 * columns through the inherited getColumnPointer and passes the rows on to importDetail.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;

public class BisamImport extends KatalogCSVImport
{
 /**
  * Shared by getMandatory, checkFile and the error message of the private importData, so changing
  * it changes all three checks together.
  */
 private static String[] mandatory = new String[] {"Inventarnr", "Titel"};

 public BisamImport(DesktopExtendedSessionResources esd)
 {
  super(esd);
  // Candidate delimiters offered to the inherited delimiter guessing for this format.
  setPreferredDelimiter(new char[]{';', ',', '|'});
 }

 @Override
 protected String[][] getMandatory()
 {
  // Wraps the single column group as the only entry of a two-dimensional array.
  return new String[][]{mandatory};
 }

 /**
 * <div class="en">Checks if the delimited data file contains all the mandatory columns</div>
 * <div class="de">Prüft ob die kommaseparierten Daten alle benötigten Spalten enthalten</div>
 */
 public String checkFile(BufferedReader bure)
 {
  // Stays null when every mandatory column is present; otherwise it takes the message of the
  // NoDataFoundException.
  String result = null;
  try
  {
   checkFile(bure, mandatory);
  }
  catch (CSVImport.NoDataFoundException e)
  {
   result = e.getMessage();
  }
  return result;
 }

 public void importFromTextFile(String filePath, boolean useId)
 throws CSVImport.NoDataFoundException
 {
  importData(filePath, useId);
 }

 public void importData(BufferedReader bure, boolean useId) throws CSVImport.NoDataFoundException
 {
  // The delimiter is guessed from the reader itself, and then that same reader is wrapped for the
  // import.
  char delimiter = guessDelimiter(bure);
  DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(bure, delimiter);
  importData(inp, useId);
 }

 public void importData(String filePath, boolean useId) throws CSVImport.NoDataFoundException
 {
  Logger.getInstance().debug(this.getClass(), "begin main import using file " + filePath);
  TextFile inputFile = new TextFile(filePath);
  // Only the first line is read to guess the delimiter; the file is then closed and opened again
  // below with the inherited encoding.
  String line = "";
  if (inputFile.nextLine())
  {
   line = inputFile.getLine();
  }
  char delimiter = guessDelimiter(line);
  inputFile.close();
  Logger.getInstance().debug(this.getClass(), "using delimiter " + delimiter);
  DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(filePath, delimiter, encoding);
  importData(inp, useId);
  inp.close();
 }

 private void importData(DataTextObjectWithDelimiter inp, boolean useId) throws CSVImport.NoDataFoundException
 {
  KatalogCSVImport.ColumnPointer cp = getColumnPointer(inp);
  // Only the title column is tested here; a position of zero counts as missing and is reported
  // with the message for all mandatory columns.
  if (cp.colTitel == 0)
  {
   throw new CSVImport.NoDataFoundException(this, getMessage(mandatory));
  }
  importDetail(inp, cp, useId);
 }
}

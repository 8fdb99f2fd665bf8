/*
 * Writes a running HTML log of counter transactions (loan, prolongation, return) while a session
 * works. The constructor opens a timestamped file and writes the header, the first user block and
 * an open table. Each log call appends one row and flushes it; if the session's user name has
 * changed, it first closes the table and starts a new user block. close ends the open table and
 * writes the footer before the base class closes the file.
 */
package lib.common;

import de.lorvatra.middle.BackendSessionResources;
import de.lorvatra.middle.ByTheWayHTMLReport;
import de.lorvatra.print.StandardHtmlSettings;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

public class CounterActivityReport extends ByTheWayHTMLReport
{
  public static final int LOG_LOAN = 0;
  public static final int LOG_PROLONG = 1;
  public static final int LOG_RETURN = 2;
  /**
   * Indexed by the LOG_* constants, so this order must stay loan, prolongation, return; any other
   * type value throws ArrayIndexOutOfBoundsException in log.
   */
  public static String typeDesc[] = {R.getString("Ausl"), R.getString("Verl"), R.getString("Rueck")};

  private BackendSessionResources edocd;
  private String userName;
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  /**
   * open must come before out is written. The constructor leaves a table open, which log fills and
   * close ends.
   */
  public CounterActivityReport(BackendSessionResources edocd)  throws IOException
  {
    super(R.getString("Theken-Aktivitaet"), "Perpustakaan"
          , new StandardHtmlSettings() { public int getBorder() { return 1; } });
    this.edocd = edocd;
    userName = edocd.getUserName();
    setOutputFolder(Global.getPerpustakaanUserDataDir() + File.separatorChar + "Ausleihen/");
    open();
    out.outputHeader();
    out.writeln("<H1>" + R.getString("Theken-Aktivitaet") + "</H1>");
    writeUserHeader();
  }

  @Override
  public String getFileName()
  {
    // "hh" is a 12-hour field with no AM/PM marker, so a report started at 21:15:00 is named with
    // 091500.
    SimpleDateFormat filenameFormat = new SimpleDateFormat("yyyy-MM-dd_hhmmss");
    return "ThekenAktivitaet_" + filenameFormat.format(new Date(System.currentTimeMillis())) + ".html";
  }

  /**
   * Leaves a table open with its header row; callers must end any previous table before calling
   * it.
   */
  private void writeUserHeader()
  {
    out.writeln("<TABLE>");
    out.writeln("<tr><td>" + R.getString("Benutzer") + ": </td><td>" + userName + "</td></tr>");
    out.writeln("<tr><td>" + R.getString("Datum") + ": </td><td>" + new DateString().getEditableDateString() + "</td></tr>");
    out.writeln("</TABLE>");
    out.writeln("<br>");
    out.beginTable();
    out.writeTableHeader(new String[]{R.getString("Zeit"), R.getString("Art"), R.getString("Ausweis-Nr"), R.getString("Medien-Barcode"), R.getString("Rueckgabe")});
  }

  public void log(int type, DoLeser leser, DoKata kata, DoMedien medien, DoAusl ausl)
  {
    // Compared on every call so a change of user mid-session starts a new block headed by the new
    // name and today's date.
    String currentUserName = edocd.getUserName();
    if (!currentUserName.equals(userName))
    {
      userName = currentUserName;
      out.endTable();
      out.writeln("<br>");
      writeUserHeader();
    }
    out.beginRow();
    out.outTD(timeFormat.format(new Date(System.currentTimeMillis())));
    out.outTD(typeDesc[type]);
    out.outTD(leser.getText("AusweisId"));
    out.outTD(medien.getText("MedienEtik"));
    // Return entries have no due date, so the loan object is not read for them.
    out.outTD(LOG_RETURN != type ? new DateString(ausl.getWorkedOnDate("Rueckgabe")).getEditableDateStringShort() : "");
    out.endRow();
    // Flushed after each row so the file already holds every logged transaction while the report
    // stays open.
    out.flush();
  }

  @Override
  public void close()
  {
    // Ends the table before the footer so the closing tags come in the right order, and only then
    // lets the base class close the file.
    out.endTable();
    out.outputFooter();
    super.close();
  }

  public void free()
  {
    close();
  }
}

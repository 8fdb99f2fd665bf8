/*
 * Shared base for the account report variants. It holds the database connection, the
 * reader-related data objects that subclasses fill, and the setup read from Parameter when an
 * instance is built. Subclasses load doLeser before they call getReaderInfo.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.print.ProportionalListReportDirectly;

import java.sql.Connection;
import java.text.SimpleDateFormat;

import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLeser;

/**
 * <P>
 * <b>Title: AccountPrinting.java
 * <P>
 * <b>Description:
 * <p>
 * Basisklasse für Konto Druck
 * <p>
 */
public abstract class AccountPrinting extends ProportionalListReportDirectly {

  private Connection connection;

  protected Identifier leserId;

  protected DoLeser doLeser;

  protected DoAuslLeserKata doAuslLeserKata;

  protected DoAuslK doAuslK;

  protected DoAuslGru doAuslGru;

  protected DoKata doKata;

  protected boolean learnigAid;

  protected SimpleDateFormat time = new SimpleDateFormat("HH:mm");

  public AccountPrinting(DesktopExtendedSessionResources sessionResources, Connection connection) {
    super(sessionResources);
    this.connection = connection;
    // True only when the USAGE value is exactly "learnAid". Because equals is called on the
    // literal, a null value gives false.
    learnigAid = "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE));
    setCopies(Parameter.getInstance().getValueAsInt(Parameter.ACCOUNT_PRINT_COPIES));
  }
  
  public Connection getConnection() {
    return this.connection;
  }

  
  public String getPrinterJobName() {
    return "Account Printing";
  }

  /**
   * Requires doLeser to be loaded already. When AuslGruNi is above zero, the group is loaded into
   * a DoAuslGru that is created on first use and then reused, and its AuslGruBz is appended in
   * parentheses, as in "name (group)". Otherwise the name line is returned unchanged.
   */
  protected String getReaderInfo() {
    String result = doLeser.getTitledFullNameWithAusweisId();
    if (doLeser.getInt("AuslGruNi")>0) {
      if (doAuslGru == null) {
        doAuslGru = new DoAuslGru(sessionResources);
      }
      doAuslGru.load(doLeser.getInt("AuslGruNi"));
      result = result + " (" + doAuslGru.getText("AuslGruBz") + ")";
    }
    return result;
  }

}

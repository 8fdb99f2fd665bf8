/*
 * Shows one shared list window built on a VerlaengerungListInlay, with FrAuslPr as its property
 * administration. Opening it requires a database connection, hides the FrAuslSl, FrRunaSl and
 * FrRunaSlIndiv windows and registers it as FrAccountSl's prime window. close undoes that
 * registration, disposes the frame and drops the static reference, so the next open builds a new
 * one.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministration;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;

public final class FrVerlSl extends ColumnDataListFrameForInlay {

  private static FrVerlSl mainInstance;
  /**
   * Set by createInlay; open and free both rely on it already existing.
   */
  private VerlaengerungListInlay vli;


  public static void open(Frame frame) {
    if (Global.getInstance().isDbConnected()) {
      if (mainInstance == null) {
        mainInstance = (FrVerlSl) getOrCreateMainInstance(FrVerlSl.class, frame);
      } else {
        // A reused window has its inlay cleared before it is reopened; a new one starts from
        // createInlay.
        mainInstance.vli.clear();
      }
      mainInstance.open();
      FrAuslSl.hideMainInstance();
      FrRunaSl.hideMainInstance();
      FrRunaSlIndiv.hideMainInstance();
      FrAccountSl.setPrimeWindow(mainInstance);
    } else {
      HelpConn.open(frame);
    }
  }


  public static void hideMainInstance() {
    if (mainInstance != null) {
      mainInstance.setVisible(false);
    }
  }


  public static void close() {
    if (mainInstance != null) {
      // Unregistered first so FrAccountSl no longer refers to a window that is about to be
      // disposed.
      FrAccountSl.setPrimeWindow(null);
      mainInstance.setVisible(false);
      mainInstance.dispose();
      mainInstance = null;
    }
  }


  public FrVerlSl() {
    this(null);
  }


  public FrVerlSl(Frame frame) {
    super(frame);
    setInitialXLocation(150);
    setIconImages(new String[]{"prolong.png", "prolong16.png"}, GlobalInWui.getInstance());
    if (Parameter.getInstance().isAutoAccount()) {
      FrAccountSl.open(frame);
    }
  }


  protected ColumnDataListInlay createInlay() {
    return vli = new VerlaengerungListInlay(this, GlobalInWui.getInstance());
  }


  protected DataPropertyAdministration createPropertyAdministration() {
    return FrAuslPr.getOrCreateMainInstance();
  }


  public void closeInstance() {
    super.closeInstance();
    close();
  }


  protected void free() {
    vli.destroy();
    super.free();
  }
}

/*
 * Opens one shared window whose content is a UserBooksInlay, but only when a database connection
 * exists; without one the connection help is opened instead.
 */
package lib.wui;

import de.lorvatra.wuic.DataPresentationForInlay;
import de.lorvatra.wuic.DataPresentationInlay;

import java.awt.Frame;

import lib.common.Global;

public class FrUserBooks extends DataPresentationForInlay implements DataPresentationInlay.Owner {

  private static FrUserBooks mainInstance;


  public static void open(Frame frame) {
    if (Global.getInstance().isDbConnected()) {
      if (mainInstance == null) {
        mainInstance = (FrUserBooks) getOrCreateMainInstance(FrUserBooks.class, frame);
      }
      // The window is created even when no reader is set, but it is opened only when the current
      // reader's identify value is above 0.
      if (GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt() > 0) {
        mainInstance.open();
      }
    } else {
      HelpConn.open(frame);
    }
  }


  public static void hideMainInstance() {
    if (mainInstance != null) {
      mainInstance.setVisible(false);
    }
  }


  public FrUserBooks() {
    setIconImages(new String[]{"loan.png", "loan16.png"}, GlobalInWui.getInstance());
    // Sets the default location only when isLaidOut reports false, so an existing layout is not
    // overridden.
    if (!isLaidOut()) {
      setLocation(500, 110);
    }
  }


  protected DataPresentationInlay createPresentationInlay() {
    return new UserBooksInlay(this, GlobalInWui.getInstance());
  }

}

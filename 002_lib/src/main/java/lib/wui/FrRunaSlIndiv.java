/*
 * Opens a return window for individual returns, which first requires a reader to be identified
 * through the barcode dialog. On success the inlay is reset for that reader and the window is
 * shown; when the auto-account parameter is on, the account window opens as well. If
 * identification fails, this window and the account window are hidden and null is returned. The
 * class keeps its own static mainInstance, which hides FrRunaSl's field, so the two return windows
 * are separate singletons, each with its own hideMainInstance and close.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListInlay;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;

public class FrRunaSlIndiv extends FrRunaSl
{
  
  public static FrRunaSlIndiv open(Frame parentFrame)
  {
    if (!Global.getInstance().isDbConnected())
    {
      HelpConn.open(parentFrame);
      return null;
    }
    
    // Unlike FrRunaSl.open, an existing window is not cleared here; clearing happens only after a
    // successful identification.
    if (mainInstance==null)
       mainInstance=(FrRunaSlIndiv)getOrCreateMainInstance(FrRunaSlIndiv.class,parentFrame);
    FrAuslSl.hideMainInstance();
    FrVerlSl.hideMainInstance();
    // The currently identified reader is passed into the barcode dialog, and only a true result
    // leads to the window being shown.
    if (GlobalInWui.getInstance().identifyByBarcodeEnterDialog(GlobalInWui.getInstance().getIdentifiedReader(),parentFrame))
    {
      mainInstance.rli.clearAfterIdentification();
      if (Parameter.getInstance().isAutoAccount())
      {
        FrAccountSl.open(parentFrame);
        FrAccountSl.setPrimeWindow(mainInstance);
      }
      mainInstance.open();
      FrAccountSl.setPrimeWindow(mainInstance);
      if (GlobalInWui.getInstance().gotRFID())
        FrRFIDConsole.getOrCreateMainInstance().open();
      return mainInstance;
    }

    // A failed or cancelled identification leaves no return or account window visible and no prime
    // window registered.
    hideMainInstance();
    FrAccountSl.hideMainInstance();
    FrAccountSl.setPrimeWindow(null);
    return null;
  }
  
  public static void hideMainInstance()
  {
    if (mainInstance!=null)
      mainInstance.setVisible(false);
  }
  
  public static void close()
  {
    if (mainInstance!=null)
    {
      FrAccountSl.setPrimeWindow(null);
      mainInstance.setVisible(false);
      mainInstance.dispose();
      mainInstance=null;
    }
  }
  
  /**
   * Runs the inherited no-argument constructor, which passes a null parent frame and sets the
   * icons.
   */
  public FrRunaSlIndiv() 
  {
  }
  
  /**
   * Replaces the parent's inlay with one whose variant reports an individual return. The result is
   * still stored in the inherited rli, and no initial x position is set here.
   */
  protected ColumnDataListInlay createInlay()
  {
    return rli=new RuecknahmeListInlay(this,new RuecknahmeListInlay.Variant()
      {
        public boolean isIndividualReturn()
        {
          return true;
        }
      },GlobalInWui.getInstance());
  }
  
  /**
   * super.closeInstance runs FrRunaSl.closeInstance, which calls FrRunaSl's own static close; the
   * close on the next line then resets this class's mainInstance.
   */
  public void closeInstance()
  {
    super.closeInstance();
    close();
  }
  
  protected static FrRunaSlIndiv mainInstance;

}

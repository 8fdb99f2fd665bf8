/*
 * Manages a single return-list window built around a RuecknahmeListInlay. open shows the
 * connection help instead when no database is connected. Otherwise it creates the window on first
 * use or clears its inlay on later calls, and hides the FrAuslSl and FrVerlSl main windows. It
 * then shows itself and registers itself as the prime window of FrAccountSl. The static
 * mainInstance is the shared state: close clears the prime window, disposes the window and resets
 * the field, so the next open builds a fresh one.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministration;

import java.awt.Frame;

import lib.common.Global;

public class FrRunaSl extends ColumnDataListFrameForInlay
{
  
  public static FrRunaSl open(Frame parentFrame)
  {
    if (!Global.getInstance().isDbConnected())
    {
      HelpConn.open(parentFrame);
      return null;
    }

    // A repeated open keeps the existing window but empties its list.
    if (mainInstance==null)
       mainInstance=(FrRunaSl)getOrCreateMainInstance(FrRunaSl.class,parentFrame);
    else
      mainInstance.rli.clear();
    FrAuslSl.hideMainInstance();
    FrVerlSl.hideMainInstance();
    mainInstance.open();
    FrAccountSl.setPrimeWindow(mainInstance);
    // The RFID console is opened only when GlobalInWui reports RFID; otherwise nothing else is
    // shown.
    if (GlobalInWui.getInstance().gotRFID())
      FrRFIDConsole.getOrCreateMainInstance().open();
    return mainInstance;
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
  
  private static FrRunaSl mainInstance;
  
  public FrRunaSl() 
  {
    this(null);
  }
  
  public FrRunaSl(Frame parentFrame) 
  {
    super(parentFrame);
    setIconImages(new String[]{"return.png","return16.png"},GlobalInWui.getInstance());
  }
  
  protected ColumnDataListInlay createInlay()
  {
    // The initial x position of 300 is set before the inlay is built. The inlay is kept in rli
    // because open, setVisible and bookFromAsynchronousInput all forward to it.
    setInitialXLocation(300);
    return rli=new RuecknahmeListInlay(this,GlobalInWui.getInstance());
  }
  
  /**
   * Only real visibility changes reach the inlay. Going from hidden to shown calls reactivate,
   * going from shown to hidden calls deactivate, and repeating the current value does neither. The
   * checks read isVisible() before super.setVisible changes it.
   */
  public void setVisible(boolean b)
  {
    if (!isVisible() && b)
      rli.reactivate();
    if (isVisible() && !b)
      rli.deactivate();
    super.setVisible(b);
  }
  
  /**
   * Forwards asynchronously received media input to the inlay, passing mediaId and packSize
   * unchanged and returning its result.
   */
  public boolean bookFromAsynchronousInput(String mediaId, int packSize)
  {
    return rli.bookFromAsynchronousInput(mediaId,packSize);
  }
  
  /**
   * Closing through the frame also runs the static close, so mainInstance is reset and a later
   * open creates a new window.
   */
  public void closeInstance()
  {
    super.closeInstance();
    close();
  }
  
  RuecknahmeListInlay rli;

  /**
   * No property administration is attached to this list window.
   */
  protected DataPropertyAdministration createPropertyAdministration()
  {
    return null;
  }

}

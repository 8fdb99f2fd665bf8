/*
 * Shows the reservations (DoVormerkung rows) of one reader in a dialog from which some can be
 * removed. The constructor loads the reader to build a title with name and card id. The where
 * condition limits rows to that LeserNi. getLineInfo describes each row by loading the catalogue
 * entry that the current reservation refers to.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.PartialRemoveDialog;

import java.awt.Frame;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoVormerkung;

public final class FrReservationsOfUsers extends PartialRemoveDialog
{

  public FrReservationsOfUsers(Frame ownerFrame, int leserNi)
  {
    // Fields are initialised once super(...) returns, so doLeser can be loaded here before the
    // title is built.
    super(ownerFrame);
    this.leserNi=leserNi;
    doLeser.load(leserNi);
    setTitle(R.getString("Vormerkungen")+" "+R.getString("von(of)")+" "+doLeser.getTitledFullName()+
      " ("+doLeser.getText("AusweisId")+")");
    // construct() runs last, after leserNi and the title are set.
    construct();
  }
  
  protected DataObject getAssignedDataObject()
  {
    return doVormerkung;
  }
  
  protected String getWhereCondition()
  {
    // For leserNi 7 this gives "LeserNi = 7". Being an int, the value needs no quoting.
    return "LeserNi = "+leserNi;
  }
    
  protected String getLineInfo()
  {
    // Reloads the one shared DoKata with the KatalogNi of the reservation currently held in
    // doVormerkung. The line then reads: the first RAK line, the "von(of)" text and the short
    // reservation date.
    doKata.load(doVormerkung.getInt("KatalogNi"));
    StringBuilder result=new StringBuilder();
    result.append(""+
      doKata.getRAKline1()+" "+
      R.getString("von(of)")+" "+
      new DateString(doVormerkung.getDate("VormerkDat")).getEditableDateStringShort()
    );
    return result.toString();
  }
  
  private int leserNi;
  private DoKata doKata=new DoKata(GlobalInWui.getInstance());
  private DoVormerkung doVormerkung=new DoVormerkung();
  private DoLeser doLeser=new DoLeser(GlobalInWui.getInstance());

  public boolean acceptsClosingDueToInactivity()
  {
    return true;
  }

}

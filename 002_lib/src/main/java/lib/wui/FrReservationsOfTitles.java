/*
 * Shows the reservations (DoVormerkung rows) of one catalogue entry in a dialog from which some
 * can be removed. The constructor loads the DoKata entry to build the title. The where condition
 * limits rows to that KatalogNi. getLineInfo describes each row by loading the reader that the
 * current reservation points to.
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

public final class FrReservationsOfTitles extends PartialRemoveDialog
{

  public FrReservationsOfTitles(Frame ownerFrame, int katalogNi)
  {
    // Field initialisers have run once super(...) returns, so doKata is already usable on the
    // following lines.
    super(ownerFrame);
    this.katalogNi=katalogNi;
    doKata.load(katalogNi);
    setTitle(R.getString("Vormerkungen")+" "+R.getString("von(of)")+" "+doKata.getRAKline1());
    // construct() comes last, after katalogNi and the title are in place.
    construct();
  }
  
  protected DataObject getAssignedDataObject()
  {
    return doVormerkung;
  }
  
  protected String getWhereCondition()
  {
    // For katalogNi 42 this gives "KatalogNi = 42". The value is an int, so the text is always a
    // plain integer.
    return "KatalogNi = "+katalogNi;
  }
    
  protected String getLineInfo()
  {
    // Takes the reader id from whatever reservation doVormerkung currently holds and reloads the
    // one shared DoLeser, overwriting the previous reader's data. The resulting line reads: titled
    // name, then the card id in parentheses, then "vom" and the short date.
    doLeser.load(doVormerkung.getInt("LeserNi"));
    StringBuilder result=new StringBuilder();
    result.append(""+
      doLeser.getTitledFullName()+
      " ("+doLeser.getText("AusweisId")+") "+
      R.getString("vom")+" "+
      new DateString(doVormerkung.getDate("VormerkDat")).getEditableDateStringShort()
    );
    return result.toString();
  }
  
  private int katalogNi;
  private DoKata doKata=new DoKata(GlobalInWui.getInstance());
  private DoVormerkung doVormerkung=new DoVormerkung();
  private DoLeser doLeser=new DoLeser(GlobalInWui.getInstance());

  public boolean acceptsClosingDueToInactivity()
  {
    return true;
  }

}

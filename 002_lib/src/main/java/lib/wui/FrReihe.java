/*
 * Administers the Reihe table in a data-table window. Rows are DoReihe objects shown in two
 * columns: the Reihe text and a sort position. A row counts as in use while DoKata reports that it
 * contains the row's key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoReihe;

public final class FrReihe extends DataTableAdministration
{

  public static FrReihe getOrCreateMainInstance()
  {
    return (FrReihe)getOrCreateMainInstance(FrReihe.class);
  }

  public FrReihe()
  {
    setTitle(R.getString("Reihe"));
  }
  
  protected DataObject getAssignedDataObject()
  {
    return new DoReihe();
  }
  
  protected String[] getColumnNames()
  {
    return new String[] {"Reihe", A.SORTPOS.getFieldName()};
  }
  
  /**
   * DoKata is created on the first check and reused afterwards. The lookup passes the unique key
   * name of the assigned DoReihe together with the identifier, so the field asked about always
   * matches the key type.
   */
  protected boolean isInUse(Identifier keyIdentifier)
  {
    if (doKata==null)
      doKata=new DoKata(GlobalInWui.getInstance());
    return doKata.contains(assignedDataObject.getUniqueKeyName(),keyIdentifier);
  }

  private DoKata doKata;

}

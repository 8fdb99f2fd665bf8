/*
 * Edits DoSprache records in a two-column table (description and sort position). An entry counts
 * as in use when a DoKata record references its key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoSprache;

public final class FrSprache extends DataTableAdministration {

  private DoKata doKata1;

  public static FrSprache getOrCreateMainInstance() {
    return (FrSprache) getOrCreateMainInstance(FrSprache.class);
  }

  public FrSprache() {
    setTitle(R.getString("Sprache"));
  }

  protected DataObject getAssignedDataObject() {
    return new DoSprache();
  }

  protected String[] getColumnNames() {
    return new String[]{
      "SpracheBz",
      A.SORTPOS.getFieldName()
    };
  }

  /**
   * The DoKata lookup is created on the first call and kept, and matches on the assigned object's
   * unique key name.
   */
  protected boolean isInUse(Identifier keyIdentifier) {
    if (doKata1 == null) doKata1 = new DoKata(GlobalInWui.getInstance());
    return doKata1.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
  }
}

//FrSprache

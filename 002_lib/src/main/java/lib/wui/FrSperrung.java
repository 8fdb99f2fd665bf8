/*
 * Edits DoSperrung records in a two-column table (description and sort position). An entry counts
 * as in use when any DoLeser record references its key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoSperrung;

public final class FrSperrung extends DataTableAdministration {

  private DoLeser doLeser1;

  public static FrSperrung getOrCreateMainInstance() {
    return (FrSperrung) getOrCreateMainInstance(FrSperrung.class);
  }

  public FrSperrung() {
    setTitle(R.getString("Arten_von_Lesersperrungen_/_Gruende"));
  }

  protected DataObject getAssignedDataObject() {
    return new DoSperrung();
  }

  protected String[] getColumnNames() {
    return new String[]{
      "SperrungBz",
      A.SORTPOS.getFieldName()
    };
  }

  /**
   * Creates the DoLeser lookup on the first check and reuses it; the search uses the assigned
   * object's unique key name.
   */
  protected boolean isInUse(Identifier keyIdentifier) {
    if (doLeser1 == null) doLeser1 = new DoLeser(GlobalInWui.getInstance());
    return doLeser1.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
  }
}

//FrSperrung

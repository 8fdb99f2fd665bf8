/*
 * Edits DoSperrKat records in a table with three columns: description, loan period and sort
 * position. An entry counts as in use when any DoKata record references its unique key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import java.util.Vector;

import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoSperrKat;

public final class FrSperrKat extends DataTableAdministration {

  private DoKata doKata1;

  public static FrSperrKat getOrCreateMainInstance() {
    return (FrSperrKat) getOrCreateMainInstance(FrSperrKat.class);
  }

  /**
   * The tooltips are added in column order (description, loan period, sort position) to match
   * getColumnNames.
   */
  public FrSperrKat() {
    setTitle(R.getString("Arten_von_Titelsperrungen_/_Gruende"));

    Vector<String> columnToolTipText = new Vector<String>();
    columnToolTipText.add(getTranslation("TEXT_DESCRIPTION"));
    columnToolTipText.add(R.getString("Sonderfall_kurze_Leihfrist_statt_Ausleihverbot"));
    columnToolTipText.add(R.getString("Sortierung"));
    table.setColumnToolTipText(columnToolTipText);
  }

  protected DataObject getAssignedDataObject() {
    return new DoSperrKat();
  }

  /**
   * The array has one slot per column, three in all: index 0 stays 0, and the loan period and sort
   * position columns get 75 each.
   */
  protected int[] getPreferedColumnSize() {
    int[] columnSizes = new int[3];
    columnSizes[1] = 75;
    columnSizes[2] = 75;
    return columnSizes;
  }

  protected String[] getColumnLabels() {
    return new String[]{
      getTranslation("TEXT_DESCRIPTION"),
      R.getString("Ausleihfrist"),
      getTranslation("TEXT_POS")
    };
  }

  /**
   * Field names in the same order as getColumnLabels; the sort position name comes from A.SORTPOS.
   */
  protected String[] getColumnNames() {
    return new String[]{
      "SperrKatBz",
      "Frist",
      A.SORTPOS.getFieldName()
    };
  }

  /**
   * Creates the DoKata lookup on the first check and reuses it after that. It looks for the key
   * under the assigned data object's unique key name.
   */
  protected boolean isInUse(Identifier keyIdentifier) {
    if (doKata1 == null) doKata1 = new DoKata(GlobalInWui.getInstance());
    return doKata1.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
  }
}

//FrSperrKat

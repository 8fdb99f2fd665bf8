/*
 * Configures a data table administration for DoTermRepla rows with three columns: the original
 * term, its replacement and a sort position. The label, column-name and tooltip arrays are
 * parallel, so index 0, 1 and 2 must describe the same column in each. The title and tooltips are
 * set once in the constructor.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoTermRepla;

public final class FrTermRepla extends DataTableAdministration {

  public static FrTermRepla getOrCreateMainInstance() {
    return (FrTermRepla) getOrCreateMainInstance(FrTermRepla.class);
  }


  public FrTermRepla() {
    setTitle(getTranslation("TEXT_UI_TERM_REPLACEMENT"));
    setColumnToolTip(0, R.getString("zu_ersetzender_Begriff"));
    setColumnToolTip(1, R.getString("stattdessen_einzusetzender_Begriff"));
    setColumnToolTip(2, getTranslation("TEXT_EXCEPTIONAL_SORTING"));
  }


  protected DataObject getAssignedDataObject() {
    return new DoTermRepla();
  }


  protected String[] getColumnLabels() {
    return new String[]{getTranslation("TEXT_ORIGNAL"), 
                        getTranslation("TEXT_REPLACEMENT"),
                        getTranslation("TEXT_POS")};
  }


  protected int[] getPreferedColumnSize() {
    // Only the third column, the position, gets an explicit preferred width, 75.
    return new int[]{0, 0, 75};
  }


  protected String[] getColumnNames() {
    return new String[]{"TermOri", "TermNew", A.SORTPOS.getFieldName()};
  }


  protected boolean isInUse(Identifier identifier) {
    return false;
  }

}

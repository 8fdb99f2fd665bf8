/*
 * Edits one DoFrmdSpra record through a code field, a description field and four validity
 * checkboxes, each bound to the column named in its create call. The code field serves as the
 * unique string identifier, and a second DoFrmdSpra instance is used for the duplicate check.
 */
package lib.wui;

import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.common.R;
import lib.data.DoFrmdSpra;

public class FremdsprachenPropertyInlay extends DataPropertyAdministrationInlay {

  private DataTextField frmdSpraKb;
  private DataTextField frmdSpraBz;
  private DataCheckBox gueltSpra1;
  private DataCheckBox gueltSpra2;
  private DataCheckBox gueltSpra3;
  private DataCheckBox gueltSpra4;

  public FremdsprachenPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
    super(owner);
  }

  protected final void initCalledByDataPropertyAdministrationInlay() {
    setTitle(R.getString("Fremdsprachen"));
    setMainDataObject(new DoFrmdSpra());
    setDuplicateCheckDataObject(new DoFrmdSpra());

    newPanel();
    frmdSpraKb = createTextField(R.getString("Kuerzel"), "FrmdSpraKb");
    frmdSpraBz = createTextField(R.getString("Bezeichnung"), "FrmdSpraBz", 40);
    // Only the first checkbox carries the shared row label; the other three are labelled only by
    // their language number.
    gueltSpra1 = createCheckBox(R.getString("Gueltig"), "GueltSpra1", R.getString("Sprache") + " 1");
    gueltSpra2 = createCheckBox("GueltSpra2", R.getString("Sprache") + " 2");
    gueltSpra3 = createCheckBox("GueltSpra3", R.getString("Sprache") + " 3");
    gueltSpra4 = createCheckBox("GueltSpra4", R.getString("Sprache") + " 4");

    setFrameTitleNew(R.getString("Neue_Fremdsprache"));
    setFrameUpdateTitleField(new DataTextField[]{frmdSpraBz});
    setUniqueStringIdentifyDataComponent(frmdSpraKb);
  }


  public void dialogPrepared() {
    // Mode 2 focuses the description. Mode 1 also preselects all four checkboxes before focusing
    // the description. Any other mode focuses the code field.
    if (getAdministrationMode() == 2) {
      frmdSpraBz.requestFocusInWindow();
    } else {
      if (getAdministrationMode() == 1) {
        gueltSpra1.setEditBeginSelected(true);
        gueltSpra2.setEditBeginSelected(true);
        gueltSpra3.setEditBeginSelected(true);
        gueltSpra4.setEditBeginSelected(true);
        frmdSpraBz.requestFocusInWindow();
      } else {
        frmdSpraKb.requestFocusInWindow();
      }
    }
  }

}

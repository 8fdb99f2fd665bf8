/*
 * Builds the edit form for one DoMedArt record: short code, description, a hide flag, a required
 * lending period in calendar days and an optional extension period. A second DoMedArt is handed
 * over for the duplicate check. The short code field is registered as the unique string
 * identifier.
 */
package lib.wui;

import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.data.DoMedArt;

public class MedArtPropertyInlay extends DataPropertyAdministrationInlay {
  private DataTextField medArtKb;
  private DataTextField medArtBz;

  public MedArtPropertyInlay(de.lorvatra.wuic.DataPropertyAdministrationInlay.Owner owner) {
    super(owner);
  }

  @Override
  protected final void initCalledByDataPropertyAdministrationInlay() {
    setHelpContext("Lendorg");
    setMainDataObject(new DoMedArt());
    // A separate object from the main data object, so the two are never the same instance.
    setDuplicateCheckDataObject(new DoMedArt());
    newPanel();
    medArtKb= createTextField(getAppResStr("Kuerzel"), "MedArtKb");
    medArtBz= createTextField(getAppResStr("Bezeichnung"), "MedArtBz", 40);
    createCheckBox(getAppResStr("Verbergen"), "verbergen", getAppResStr("bei_Auswahl_nicht_anbieten"));
    DataIntField frist= createIntField(getAppResStr("Ausleihfrist"), "Frist");
    // Only the lending period is marked required; the extension period may stay empty.
    frist.setRequired(true);
    append(getAppResStr("Kalendertage"));
    createIntField(getAppResStr("Verlaengerungsfrist"), "FristVerl");
    append(getAppResStr("falls_von_Ausleihfrist_abweichend"));
    setFrameTitleNew(getAppResStr("Neue_Medienart"));
    setFrameUpdateTitleField(new DataTextField[] {medArtBz});
    setUniqueStringIdentifyDataComponent(medArtKb);
  }

  @Override
  public void dialogPrepared() {
    // In administration mode 2 the cursor starts in the description field; in every other mode it
    // starts in the short code field.
    if(getAdministrationMode() == 2) {
      medArtBz.requestFocusInWindow();
    } else {
      medArtKb.requestFocusInWindow();
    }
  }
}

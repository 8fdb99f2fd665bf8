/*
 * Form for a DoMedienAbg record. Bibliographic and copy fields are shown read-only, while the
 * deletion reason, remark and replacement choice remain editable. Organisers also get a button
 * that opens the FrMedAbgGrnd frame. A total-lendings label is not created through a field helper,
 * so loadValues sets it by hand from the same record.
 */
package lib.wui;

import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustLabel;

import lib.common.R;
import lib.data.A;
import lib.data.DoMedAbgGrnd;
import lib.data.DoMedienAbg;

public class MedienAbgangPropertyInlay extends DataPropertyAdministrationInlay {
  private DoMedienAbg doMedienAbg;
  private MustLabel lendingSum;

  public MedienAbgangPropertyInlay(Owner owner) {
    super(owner);
  }

  @Override
  protected final void initCalledByDataPropertyAdministrationInlay() {
    // The record is kept in a field as well as registered, because loadValues reads the lending
    // sum from it directly.
    setMainDataObject(doMedienAbg= new DoMedienAbg());

    newPanel();
    createTextField(sd.getAppResStr("Autor"), "Autor").setEditable(false);
    createTextField(sd.getAppResStr("Titel"), "Titel").setEditable(false);
    createTextField(sd.getAppResStr("Untertitel"), "UntTitel").setEditable(false);
    createTextField(sd.getAppResStr("Band"), "Bandangabe").setEditable(false);
    createTextField(sd.getAppResStr("Herausgeber"), "Herausgeb").setEditable(false);
    createTextField(sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30).setEditable(false);
    createTextField("Verlag", 30).setEditable(false);
    createTextField(sd.getAppResStr("Auflage"), "Auflage").setEditable(false);
    createIntField(sd.getAppResStr("Erscheinungsjahr"), "ErschJahr").setEditable(false);
    createTextField("ErschBem").setEditable(false);
    createTextField(sd.getAppResStr("ISBN"), "ISBN").setEditable(false);
    createTextField(getAppResStr("Medien-Barcode"), "MedienEtik").setEditable(false);
    createDateField(getAppResStr("Kaufdatum"), "KaufDat").setEditable(false);
    lendingSum= new MustLabel();
    // Appended straight into currentAttributeList with a plain MustLabel, so it has no field name
    // bound to it.
    currentAttributeList.append(sd.getAppResStr("Ausleihen_insgesamt"), lendingSum);

    createDateField(getAppResStr("geloescht"), "LoeschDat").setEditable(false);
    createComboBox(getAppResStr("Loeschgrund"), A.MED_ABG_GRND_NI.getFieldName(), new DoMedAbgGrnd(), "MedAbgGrBz");
    // Only the organiser check decides whether the button appears; other users see the combo box
    // alone.
    if(GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
      append(KeyButton.create(FrMedAbgGrnd.class));
    }
    createTextField(getAppResStr("Bemerkung"), "AbgBemerk");
    // The stored values are "" for none, "B" and "E"; the visible captions come from R.
    createRadioButtons(getAppResStr("Nachbeschaffung"), "NachBescId", new KeyValuePairAlpha[] {
        new KeyValuePairAlpha("", R.getString("keine")),
        new KeyValuePairAlpha("B", R.getString("beabsichtigt")),
        new KeyValuePairAlpha("E", R.getString("erledigt")) });
  }

  @Override
  protected void loadValues() {
    super.loadValues();
    // Placed after super.loadValues so the label is filled in the same load step. The int count is
    // turned into text, so 0 shows as "0".
    lendingSum.setText(Integer.toString(doMedienAbg.getLendingSum()));
  }
}

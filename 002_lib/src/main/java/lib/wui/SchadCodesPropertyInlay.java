/*
 * Edit form for a DoSchadCodes record, with a second DoSchadCodes as the duplicate-check object.
 * It has fields for plain text, abbreviation, barcode and sort position, a percentage shown only
 * with the invoice module, a book-immediately checkbox, and a combo for the linked DoNichtVf
 * entry. The plain-text field becomes the frame title for existing records.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoNichtVf;
import lib.data.DoSchadCodes;

public class SchadCodesPropertyInlay extends DataPropertyAdministrationInlay {

   private DataTextField schdCdBz;

   public SchadCodesPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
      super(owner);
   }

   protected final void initCalledByDataPropertyAdministrationInlay() {
      setTitle(getAppResStr("Schadcodes_editieren"));

      setMainDataObject(new DoSchadCodes());
      setDuplicateCheckDataObject(new DoSchadCodes());

      newPanel();
      schdCdBz = createTextField(getAppResStr("Schadcodes_KlarText"), "SchdCdBz");
      setRequired(true);
      createTextField(getAppResStr("Schadcode_Abkuerzung"), "SchdCdAbk", 20);
      createTextField(getAppResStr("Schadcode_Barcode"), "SchdCdBar");
      createIntField(getTranslation("TEXT_POS"), A.SORTPOS);
      setToolTipText(getTranslation("TEXT_EXCEPTIONAL_SORTING"));
      // Only with the invoice module is SchdCdPrz shown, followed by a percent suffix text.
      if (Global.isInvoiceModule()) {
         createIntField(getAppResStr("Prozentsatz"), "SchdCdPrz");
         append("% " + R.getString("vom_Kaufpreis"));
      }
      createCheckBox(getAppResStr("Buchen"), "SchdIsClos",
                     getAppResStr("sofort_verbuchen_ohne_Ergaenzung_und_Bestaetigung"));
      // The combo lists DoNichtVf entries by A.NICHTVF_BZ for the A.NICHTVF_NI field.
      createComboBox(getAppResStr("Nichtverfuegbarkeit"),
                     A.NICHTVF_NI,
                     new DoNichtVf(),
                     A.NICHTVF_BZ);
      // Only users who are organisators get a KeyButton for FrNichtVf next to the combo.
      if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
         append(KeyButton.create(FrNichtVf.class));
      }
      setFrameUpdateTitleField(new DataTextComponent[] {schdCdBz});
   }

}

/*
 * Builds the edit form for one religion record. The init hook binds a DoReligion as the main
 * object and another as the duplicate-check object, adds fields for code, description and sort
 * position, and makes the code field the unique identifier. dialogPrepared then chooses which
 * field gets focus.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoReligion;

public class ReligionPropertyInlay extends DataPropertyAdministrationInlay {

   private DataTextField religionId;
   private DataTextField religionBz;

   public ReligionPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
      super(owner);
   }

   protected final void initCalledByDataPropertyAdministrationInlay() {
      setTitle(getAppResStr("Religion"));

      setMainDataObject(new DoReligion());
      setDuplicateCheckDataObject(new DoReligion());

      newPanel();
      religionId = createTextField(getAppResStr("Kuerzel"), "ReligionId");
      religionBz = createTextField(getAppResStr("Bezeichnung"), "ReligionBz", 40);

      createIntField(getTranslation("TEXT_POS"), A.SORTPOS.getFieldName());
      setToolTipText(getTranslation("TEXT_POS_TT"));

      setFrameTitleNew(getAppResStr("Neue_Religion"));
      // Existing records show their description in the frame title; new ones use the fixed title
      // set just above.
      setFrameUpdateTitleField(new DataTextComponent[] {religionBz});
      setUniqueStringIdentifyDataComponent(religionId);
   }

   @Override
   public void dialogPrepared() {
      // Administration mode 2 puts the cursor on the description, and every other mode starts on
      // the code field.
      if (getAdministrationMode() == 2) {
         religionBz.requestFocusInWindow();
      } else {
         religionId.requestFocusInWindow();
      }
   }

}

/*
 * Search-list/detail screen titled "Schadcodes" that pairs SchadCodesSearchListInlay as the list
 * with SchadCodesPropertyInlay as the edit form.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class SchadCodesInlay extends SearchListDetailInlay {
   public SchadCodesInlay(PublishableContainer.Owner owner) {
      super(owner);
   }

   public String getTitle() {
      return getAppResStr("Schadcodes");
   }

   /**
    * Each call builds a new list inlay owned by this screen.
    */
   protected AbstractDataListInlay createDataListInlay() {
      return new SchadCodesSearchListInlay(this);
   }

   public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
      return new SchadCodesPropertyInlay(this);
   }

}

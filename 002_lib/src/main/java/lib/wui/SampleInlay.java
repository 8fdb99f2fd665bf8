/*
 * Search-list/detail screen titled from resource "Beispiel". It pairs SampleSearchListInlay as the
 * list with SamplePropertyInlay as the detail form, and sets the caption used for new entries.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

import lib.common.R;

public class SampleInlay extends SearchListDetailInlay {

   public SampleInlay(PublishableContainer.Owner owner) {
      super(owner);
      setSpecialNewEntryExpression(R.getString("Neues_Beispiel"));
   }

   public String getTitle() {
      return R.getString("Beispiel");
   }

   /**
    * Each call builds a new list inlay owned by this screen.
    */
   protected AbstractDataListInlay createDataListInlay() {
      return new SampleSearchListInlay(this);
   }

   public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
      return new SamplePropertyInlay(this);
   }

}

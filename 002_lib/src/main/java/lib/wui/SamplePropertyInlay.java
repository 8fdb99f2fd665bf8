/*
 * Detail form whose init hook adds nothing, so no data object, field or title is set.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;

public class SamplePropertyInlay extends DataPropertyAdministrationInlay {

   public SamplePropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
      super(owner);
   }

   protected final void initCalledByDataPropertyAdministrationInlay() {
   }

}

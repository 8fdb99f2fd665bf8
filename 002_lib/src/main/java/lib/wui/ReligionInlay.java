/*
 * Search-list-detail inlay for religion entries, titled from the "Religion" resource, that plugs
 * in a ReligionSearchListInlay as its list and a ReligionPropertyInlay as its property editor,
 * both owned by this inlay.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class ReligionInlay extends SearchListDetailInlay {

  public ReligionInlay(PublishableContainer.Owner owner) {
    super(owner);
  }


  public String getTitle() {
		return getAppResStr("Religion");
	}


  protected AbstractDataListInlay createDataListInlay() {
    return new ReligionSearchListInlay(this);
  }


  public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
    return new ReligionPropertyInlay(this);
  }

  
}

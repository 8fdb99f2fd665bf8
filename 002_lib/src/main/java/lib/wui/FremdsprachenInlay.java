/*
 * Combines a FremdsprachenSearchListInlay for searching with a FremdsprachenPropertyInlay for
 * editing. It passes itself as the owner of both and takes its title from the same resource string
 * that the two parts use for theirs.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

import lib.common.R;

public class FremdsprachenInlay extends SearchListDetailInlay {

  public FremdsprachenInlay(PublishableContainer.Owner frame) {
    super(frame);
  }

  public String getTitle() {
    return R.getString("Fremdsprachen");
  }

  protected AbstractDataListInlay createDataListInlay() {
    return new FremdsprachenSearchListInlay(this);
  }

  public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
    return new FremdsprachenPropertyInlay(this);
  }

}

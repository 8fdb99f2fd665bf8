/*
 * Search-list-detail screen for media types. The base class gets its list part, a
 * MedArtSearchListInlay, and its editing part, a MedArtPropertyInlay, from the two factory
 * methods, which pass this object as owner. The title and the new-entry label come from
 * application resources.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class MedArtInlay extends SearchListDetailInlay {
  public MedArtInlay(PublishableContainer.Owner owner) {
    super(owner);
    setSpecialNewEntryExpression(getAppResStr("Neue_Medienart"));
  }

  public String getTitle() {
    return getAppResStr("Medienarten");
  }

  @Override
  protected AbstractDataListInlay createDataListInlay() {
    return new MedArtSearchListInlay(this);
  }

  @Override
  public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
    return new MedArtPropertyInlay(this);
  }
}

/*
 * Builds the course screen as a search list with a detail editor: the list part is a
 * KurseSearchListInlay and the edit part a KursePropertyInlay, both owned by this inlay.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class KurseInlay extends SearchListDetailInlay {

    public KurseInlay(PublishableContainer.Owner owner) {
        super(owner);
    }


    public String getTitle() {
        return getAppResStr("Kurse");
    }

    protected AbstractDataListInlay createDataListInlay() {
        return new KurseSearchListInlay(this);
    }

    public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
        return new KursePropertyInlay(this);
    }



}

/*
 * Builds the reader screen as a search list with a detail editor that can also show the reader's
 * account. The detail part is remembered so that synchAccount calls received as
 * LeserPropertyInlay.Owner can be forwarded to it. Before createPropertyAdministrationInlay has
 * run, inlay is null.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class LeserInlay extends SearchListDetailInlay implements LeserPropertyInlay.Owner {

    private LeserPropertyAndAccountInlay inlay;

	public LeserInlay(PublishableContainer.Owner owner) {
        super(owner);
        setSpecialNewEntryExpression(getAppResStr("Neuer_Leser"));
    }


    public String getDifferingIconName() {
        return "reader16.png";
    }


    public String getTitle() {
        return getAppResStr("Leser");
    }

    
    
    protected AbstractDataListInlay createDataListInlay() {
        return new LeserSearchListInlay(this);
    }

    public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
        inlay = new LeserPropertyAndAccountInlay(this);
        return inlay;
    }



	public void synchAccount(boolean b, Identifier identifier) {
		inlay.synchAccount(b, identifier);
	}

}

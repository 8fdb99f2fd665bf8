/*
 * Embeds one AccountInlay in a tab and decides, each time the tab is reactivated, which reader's
 * account it shows. A reader id set through preDefineReader is loaded into the session's current
 * reader once and then dropped. Without such an id, the barcode identification dialog has to
 * succeed, or the tab refuses to activate. The instance built last is kept in a static field until
 * destroy clears it.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;

import lib.common.DesktopExtendedSessionResources;

public class AccountTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner {

    /**
     * Set by the constructor and reset to null by destroy, so getInstance returns null before any
     * construction and after teardown.
     */
    private static AccountTabInlay mainInstance = null;

    private DesktopExtendedSessionResources esr;

    protected PublishableContainer.Owner owner;

    AccountInlay ai;

    /**
     * One-shot reader id for the next reactivate; null means the reader is asked for through the
     * barcode dialog.
     */
    private Identifier predifinedReaderId;

    public static AccountTabInlay getInstance() {
        return mainInstance;
    }
        
    public AccountTabInlay(PublishableContainer.Owner owner, DesktopExtendedSessionResources esr) {
        super(owner);
        
        AccountTabInlay.mainInstance = this;

        this.owner = owner;
        this.esr = esr;

        getContentPane().setLayout(new BorderLayout());

        ai = new AccountInlay(this, esr);
        getContentPane().add(ai);
    }

    public String getTitle() {
        return getAppResStr("Konto");
    }

    public void preDefineReader(Identifier predifinedReaderId) {
        this.predifinedReaderId = predifinedReaderId;
    }

    /**
     * The embedded inlay is reactivated before the reader is chosen. If the dialog fails, that
     * inlay is deactivated again and false is returned without calling super.reactivate.
     */
    public boolean reactivate(int tabCount) {
        ai.reactivate();

        if (predifinedReaderId != null) {
            Logger.getInstance().debug(getClass(), "loading current reader " + predifinedReaderId.getIntIdentifier());
            esr.getCurrentReader().load(predifinedReaderId);
            ai.refresh(true);
            // Cleared so that later reactivations go through the barcode dialog instead of
            // reloading the same reader.
            this.predifinedReaderId = null;
        } else {
            if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(esr.getIdentifiedReader(), getFrame(), true)) {
                ai.deactivate();
                return false;
            }
        }

        return super.reactivate(tabCount);
    }

    public boolean deactivate() {
        ai.deactivate();
        return super.deactivate();
    }

    public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
        return null;
    }

    public void recover(MustContainer dataPropertyAdministrationInlay) {
    }

    public void detailClosed() {
    }

    public void destroy() {
        ai.destroy();
        AccountTabInlay.mainInstance = null;
        super.destroy();
    }
   	
}

/*
 * Builds the check-in tab from an AnwesendListInlay, an RFIDConsoleInlay when GlobalInWui reports
 * RFID, and an AccountInlay, arranged in a split pane that stores its layout. Reactivation and
 * deactivation are passed to each child before the superclass call. Destroy saves the split pane's
 * properties first, then destroys the children and clears the static instance that getInstance
 * returns.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitPaneLayoutFileStore;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;

public class AnwesendTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner {

    private static AnwesendTabInlay mainInstance = null;

    protected PublishableContainer.Owner owner;

    private MustSplitPaneLayoutFileStore splitPane;
    
    private AnwesendListInlay rli;
    private RFIDConsoleInlay rci;

    private AccountInlay ai;

    private String specialNewEntryExpression;

    public static AnwesendTabInlay getInstance() {
        return mainInstance;
    }
        
    public AnwesendTabInlay(PublishableContainer.Owner owner, DesktopExtendedSessionResources esr) {
        super(owner);
        
        AnwesendTabInlay.mainInstance = this;

        this.owner = owner;

        getContentPane().setLayout(new BorderLayout());

        rli = new AnwesendListInlay(this);

        // rci stays null without RFID, and every later use checks for null first.
        if (GlobalInWui.getInstance().gotRFID()) {
            rci = new RFIDConsoleInlay(this);
        }

        ai = new AccountInlay(this, esr);

        /* layout the component */
        
        Vector<Component[]> v = new Vector<Component[]>();
        
        // Each Component[] added to v is one group for the split pane: with RFID the first group
        // is {list, console}, without it only {list}; the second group is always {account}.
        Vector<Component> w = new Vector<Component>();
        w.add(rli);
        if (rci != null) w.add(rci);
        v.add(w.toArray(new Component[w.size()]));
        
        w = new Vector<Component>();
        w.add(ai);
        v.add(w.toArray(new Component[w.size()]));

        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(splitPane = new MustSplitPaneLayoutFileStore(v));
    }

    public String getTitle() {
        return getAppResStr("Check-In");
    }

    public String getDifferingIconName() {
        return "Import16.gif";
    }

    public boolean reactivate(int tabCount) {
        rli.reactivate();
        ai.reactivate();
        if (rci != null) {
            rci.reactivate();
        }
        
        return super.reactivate(tabCount);
    }

    public boolean deactivate() {
        rli.deactivate();
        ai.deactivate();
        if (rci != null) {
            rci.deactivate();
        }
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
        // The split layout is saved before any child is destroyed.
        splitPane.saveProperties();
        rli.destroy();
        if (rci != null) {
            rci.destroy();
        }
        ai.destroy();
        AnwesendTabInlay.mainInstance = null;
        super.destroy();
    }
   	
}

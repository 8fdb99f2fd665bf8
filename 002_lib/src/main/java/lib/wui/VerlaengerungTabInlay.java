/*
 * Builds a tab that shows a prolongation list inlay and an account inlay in a split pane, and
 * passes the tab's lifecycle calls on to both. Reactivation clears the list first and then
 * reactivates both inlays before the container. Deactivation and destruction go to the list, then
 * to the account, then to the superclass. Destruction first saves the split pane's properties.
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

/**
 * The prolongation desk as a tab: the prolongation list above the account of the reader whose
 * medium was scanned last.
 */
public class VerlaengerungTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner {

	private VerlaengerungListInlay vli;
	private AccountInlay ai;
	private MustSplitPaneLayoutFileStore splitPane;

	public VerlaengerungTabInlay(PublishableContainer.Owner owner, DesktopExtendedSessionResources esr) {
		super(owner);
		vli = new VerlaengerungListInlay(this, esr);
		ai = new AccountInlay(this, esr);

		// Each Component array becomes one pane of the split pane. The list and the account
		// therefore get a pane each, added in this order.
		Vector<Component[]> inlays = new Vector<Component[]>();
		inlays.add(new Component[] {vli});
		inlays.add(new Component[] {ai});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane = new MustSplitPaneLayoutFileStore(inlays));
	}

	public String getTitle() {
		return getAppResStr("Verlaengerung");
	}

	public String getDifferingIconName() {
		return "prolong16.png";
	}

	/**
	 * Each visit of the tab starts a new protocol.
	 */
	public boolean reactivate(int reason) {
		// The clear has to run before the list is reactivated, so that it reactivates with no
		// rows.
		vli.clear();
		vli.reactivate();
		ai.reactivate();
		return super.reactivate(reason);
	}

	public boolean deactivate() {
		vli.deactivate();
		ai.deactivate();
		return super.deactivate();
	}

	/**
	 * The tab has no property inlay of its own. To match this, recover and detailClosed do
	 * nothing.
	 */
	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		return null;
	}

	public void recover(MustContainer dataPropertyAdministrationInlay) {
	}

	public void detailClosed() {
	}

	public void destroy() {
		// The split pane's properties are saved first, before the inlays and the container get
		// their destroy calls.
		splitPane.saveProperties();
		vli.destroy();
		ai.destroy();
		super.destroy();
	}

}

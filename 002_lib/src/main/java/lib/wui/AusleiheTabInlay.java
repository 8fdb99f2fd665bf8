/*
 * Builds the loan tab by stacking several sub-inlays into a MustSplitPaneLayoutFileStore: the
 * first group holds the AusleiheListInlay, plus an RFIDConsoleInlay when RFID is available, and
 * the second holds an optional UserBooksInlay, the AccountInlay and an optional KaufInlay, each
 * chosen by Global and Parameter checks. The constructor also publishes the instance through a
 * static field that getInstance returns and destroy clears. reactivate and deactivate forward to
 * the list, account, RFID console and user-books inlays. Reactivation also requires a barcode
 * identification step unless the ReactivationVariant bypasses it.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitPaneLayoutFileStore;
import de.lorvatra.wuic.PresentationInlay;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;

/**
 * Layout class. Used to construct a specific panel, integrating several functionalities
 */
public class AusleiheTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner, DataPresentationInlay.Owner {

	/**
	 * Set to the most recently constructed tab and reset to null in destroy, so getInstance
	 * returns null before the first construction and after destroy.
	 */
	private static AusleiheTabInlay mainInstance;

	/**
	 * The default variant returns false, so reactivate always runs the identification dialog; a
	 * subclass overriding isToBypassUserIdentification can skip it.
	 */
	public static class ReactivationVariant {
		public boolean isToBypassUserIdentification() {
			return false;
		}
	}

	public static AusleiheTabInlay getInstance() {
		return mainInstance;
	}

	protected PublishableContainer.Owner owner;

	private ReactivationVariant variant;
	private DesktopExtendedSessionResources esr;
	private AusleiheListInlay ali;
	private AccountInlay ai;
	private KaufInlay ki;
	private UserBooksInlay ubi;
	private RFIDConsoleInlay rci;
	private MustSplitPaneLayoutFileStore mustSplitpane;
	private String specialNewEntryExpression;

	/**
	 * The sub-inlays must exist before the component groups are built below, because null checks
	 * on ubi, rci and ki decide which of them enter the layout.
	 */
	public AusleiheTabInlay(PublishableContainer.Owner owner, ReactivationVariant variant, DesktopExtendedSessionResources esr) {
		super(owner);
		mainInstance = this;
		this.owner = owner;
		this.variant = variant;
		this.esr = esr;
		ali = new AusleiheListInlay(this, esr);
		if (Global.isLearnigAidStuffToOffer() && Parameter.getInstance().getValueAsBoolean(Parameter.OVERVIEW_TO_LOAN))
			ubi = new UserBooksInlay(this, esr);
		if (GlobalInWui.getInstance().gotRFID())
			rci = new RFIDConsoleInlay(this);
		ai = new AccountInlay(this, esr);
		if (Global.isInvoiceModuleOrCloud() & Parameter.getInstance().getValueAsBoolean(Parameter.OPEN_SELL_WINDOW_WITH_LOAN_WINDOW))
			ki = new KaufInlay(this, esr);

		// Each Component[] added to inlays is one group for the split pane; for example, with RFID
		// but without the user-books and sell options, the groups are {ali, rci} and {ai}.
		Vector<Component[]> inlays = new Vector<Component[]>();
		Vector<Component> nextComponents = new Vector<Component>();
		nextComponents.add(ali);
		if (rci != null)
			nextComponents.add(rci);
		inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));

		nextComponents = new Vector<Component>();
		if (ubi != null)
			nextComponents.add(ubi);
		nextComponents.add(ai);
		if (ki != null)
			nextComponents.add(ki);
		inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));

		getContentPane().setLayout(new BorderLayout());
		// Kept in mustSplitpane so that destroy can save its properties.
		getContentPane().add(mustSplitpane = new MustSplitPaneLayoutFileStore(inlays));
	}

	public String getTitle() {
		return getAppResStr("Ausleihe");
	}

	public String getDifferingIconName() {
		return "loan16.png";
	}
	/**
	 * The sub-inlays are reactivated first, so that if identification is refused they can be
	 * deactivated again and the method returns false without calling super.reactivate.
	 */
	public boolean reactivate(int reactivationReason) {
		ali.reactivate();
		ai.reactivate();
		if (rci != null)
			rci.reactivate();
		if (ubi != null)
			ubi.reactivate();
		// Evaluation short-circuits: the barcode dialog for the session's identified reader only
		// opens when the variant does not bypass identification.
		if (!variant.isToBypassUserIdentification() && !GlobalInWui.getInstance().identifyByBarcodeEnterDialog(this.esr.getIdentifiedReader(), getFrame())) {
			ali.deactivate();
			ai.deactivate();
			if (rci != null)
				rci.deactivate();
			if (ubi != null)
				ubi.deactivate();
			return false;
		}

		return super.reactivate(reactivationReason);
	}

	public boolean deactivate() {
		ali.deactivate();
		ai.deactivate();
		if (rci != null)
			rci.deactivate();
		if (ubi != null)
			ubi.deactivate();
		return super.deactivate();
	}

	/**
	 * @return whether booking has been done
	 */
	public boolean bookFromAsynchronousInput(String mediaId, int packSize) {
		// Delegates to the list inlay, passing mediaId and packSize unchanged and returning its
		// booking result.
		return ali.bookFromAsynchronousInput(mediaId, packSize);
	}

	/**
	 * This tab has no property administration inlay, so the recover and detailClosed callbacks
	 * below do nothing.
	 */
	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		return null;
	}

	public void recover(MustContainer dataPropertyAdministrationInlay) {
	}

	public void recover(PresentationInlay dataPropertyAdministrationInlay) {
	}

	public void detailClosed() {
	}

	public void destroy() {
		// The split-pane properties are saved before any sub-inlay is destroyed; super.destroy
		// runs last, after the static instance has been cleared.
		mustSplitpane.saveProperties();
		ali.destroy();
		if (ubi != null)
			ubi.destroy();
		if (rci != null)
			rci.destroy();
		ai.destroy();
		mainInstance = null;
		super.destroy();
	}

}

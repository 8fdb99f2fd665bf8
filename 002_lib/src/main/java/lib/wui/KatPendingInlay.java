/*
 * Wizard inlay that pairs a KatPendingSearchListInlay list with a KataPropertyInlayBk detail view.
 * The list's wizard thread is started on reactivation and stopped on deactivation.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class KatPendingInlay extends SearchListDetailInlay {

	/**
	 * Set only by createDataListInlay, which must have run before reactivate or deactivate use it.
	 */
	private KatPendingSearchListInlay katPendingSearchListInlay;


	public KatPendingInlay(PublishableContainer.Owner owner) {
		super(owner);
	}


	public String getDifferingIconName() {
		return "wizard16.png";
	}


	public String getTitle() {
		return getAppResStr("Katalogisierungs-Wizard");
	}


	protected AbstractDataListInlay createDataListInlay() {
		katPendingSearchListInlay = new KatPendingSearchListInlay(this);
		return katPendingSearchListInlay;
	}


	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new KataPropertyInlayBk(this);
	}


	/**
	 * The wizard thread is started before the superclass reactivation runs.
	 */
	public boolean reactivate(int titelNi) {
		katPendingSearchListInlay.startOrStopWizardThread(true);
		return super.reactivate(titelNi);
	}


	/**
	 * The wizard thread is stopped before the superclass deactivation runs.
	 */
	public boolean deactivate() {
		katPendingSearchListInlay.startOrStopWizardThread(false);
		return super.deactivate();
	}

}

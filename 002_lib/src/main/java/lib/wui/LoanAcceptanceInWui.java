/*
 * Reader acceptance check for the graphical client, built on LoanAcceptance and GlobalInWui. Both
 * entry points store the owner dialog in a field before checking, because the overridden check may
 * open a dialog to extend the reader's paid period. When the result ends in state 2 it also opens
 * the account screen with that reader preselected.
 */
package lib.wui;

import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.PublishableContainer;

import java.sql.Date;

import lib.common.LoanAcceptance;
import lib.common.Parameter;
import lib.data.DoLeser;

public class LoanAcceptanceInWui extends LoanAcceptance {
	
	/**
	 * Set by each isAccepted call and read in checkAccepted as the parent of the extension dialog.
	 */
	private MustDialog ownerDialog;

	public LoanAcceptanceInWui() {
		super(GlobalInWui.getInstance());
	}
	
	/**
	 * Creates an empty result bound to this check and fills it through the overridden
	 * checkAccepted.
	 */
	public AcceptanceCheck.Result isAccepted(DoLeser doLeserForCheck, MustDialog ownerDialog, boolean acceptBannedReader) {
		this.ownerDialog = ownerDialog;
		AcceptanceCheck.Result result = new AcceptanceCheck.Result(this);
		checkAccepted(result, doLeserForCheck);
		return result;
	}

	public AcceptanceCheck.Result isAccepted(DoLeser doLeserForCheck, String ausweisIdContent, boolean acceptBannedReader, MustDialog ownerDialog) {
		this.ownerDialog = ownerDialog;
		AcceptanceCheck.Result result = checkAccepted(doLeserForCheck, ausweisIdContent, acceptBannedReader);
		return result;
	}
	
	@Override
	protected void checkAccepted(AcceptanceCheck.Result result, DoLeser doLeserForCheck) {
		// The common rules run first; the annual-fee test below is added only when they accept the
		// reader and the parameter requires the fee for lending.
		super.checkAccepted(result, doLeserForCheck);
		if (result.isAccepted() && Parameter.getInstance().isJahresgebuehrAusleihbdingung()){
			Date ausleihBis = doLeserForCheck.getDate("AusleihBis");
			Date today = MustCalendar.getTodaySqlDate();
			// A missing AusleihBis counts as expired, and so does any date before today: with
			// today at the 10th, a value of the 9th compares below zero and opens the dialog,
			// while the 10th itself still passes.
			if (ausleihBis == null || ausleihBis.compareTo(today) < 0){
				result.soundToPlay = "BadNbr.wav";
				DlProlongReader prol = new DlProlongReader(ownerDialog, doLeserForCheck);
				prol.setVisible(true);
				// Cancelling the extension turns the result into state 1; when the reader is
				// extended, the state stays as it was.
				if (prol.isCanceled()) {
					// state 1: not accepted
					result.setState(1);
				}
			}
		}
		// state 2: accepted with change, show the reader's account
		if (2 == result.getState()) {
			// An account screen that is already open gets the reader directly, and a newly created
			// one gets it through the creator below, so the reader is preselected in both cases.
			if ( lib.wui.AccountTabInlay.getInstance() != null  ) {
				lib.wui.AccountTabInlay.getInstance().preDefineReader(doLeserForCheck.getIdentifier());
			}
			MainStd.getMainFrame().callDirectly( lib.wui.AccountTabInlay.class, new MenuFrame.ContainerCreator() {
				@Override public PublishableContainer create() {
					AccountTabInlay accountTabInlay = new AccountTabInlay(MainStd.getMainFrame(), GlobalInWui.getInstance());
					accountTabInlay.preDefineReader(doLeserForCheck.getIdentifier());
					return accountTabInlay;
				}
			}, result.message );
		}
	}
	
	
}

/*
 * Asks for a date and returns it through getDate; act does nothing. getInstance keeps one shared
 * instance, so the owner frame passed on the first call stays the owner. The field keeps its last
 * value between uses unless setTargetDate resets it.
 */
package lib.wui;

import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.Date;

import lib.common.Global;

public final class DlProlongUntil extends ParameterDialog {

	private static DlProlongUntil instance;
	private MustDateField until;

	public static DlProlongUntil getInstance(Frame ownerFrame) {
		if (instance == null) {
			instance = new DlProlongUntil(ownerFrame);
		}
		return instance;
	}

	public DlProlongUntil(Frame ownerFrame) {
		super(StandardDialog.optimize(ownerFrame));
		setTitle(getAppResStr("Verlaengerung"));
		newPanel();
		until = createDateField(getAppResStr("Bis_Datum"));
		optional();
		// Preset only once, at construction, with the special lending date when one is set.
		if (Global.getInstance().getSpecialLendDate() != null) {
			until.setDate(Global.getInstance().getSpecialLendDate());
		}
		creationEnding();
	}

	@Override
	public void setVisible(boolean b) {
		// Making OK the default button lets Enter confirm the date.
		getRootPane().setDefaultButton(buttonOk);
		super.setVisible(b);
	}

	public void setTargetDate(Date targetDate) {
		until.setDate(targetDate);
		until.selectAll();
	}

	@Override
	protected boolean isInputAccepted() {
		if (!until.isContentValid()) {
			until.selectAll();
			until.requestFocusInWindow();
			statusLabel.setRemainStatus(getAppResStr("Formal_ungueltig"));
			return false;
		}
		if (!until.isInRange(0d, 10d)) {
			until.selectAll();
			until.requestFocusInWindow();
			statusLabel.setRemainStatus(getAppResStr("Datum_ausserhalb_des_zulaessigen_Bereichs"));
			return false;
		}
		return true;
	}

	protected void act() {
	}

	public Date getDate() {
		return until.getSqlDate();
	}
}

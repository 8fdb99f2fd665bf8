/*
 * Asks what to do when a reader's limited lending permission has expired: extend it to a chosen
 * date, or allow one exceptional loan without extension. The two check boxes exclude each other
 * through controleDeoendencies, which runs on every change. act writes the new end date to the
 * reader record only when extension is chosen. isCanceled reports cancellation unless one of the
 * boxes was ticked.
 */
package lib.wui;

import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import lib.common.Parameter;
import lib.data.DoLeser;

public final class DlProlongReader extends ParameterDialog {

	private DoLeser reader;
	private MustCheckBox prolong;
	private MustCheckBox exceptionalLoan;
	private MustDateField until;

	public DlProlongReader(MustDialog ownerDialog, DoLeser reader) {
		super(ownerDialog);
		this.reader = reader;
		setTitle(getTranslation("TEXT_INFORMATION"));
		newPanel();
		currentAttributeList.appendInfoLine(getAppResStr("Befristete_Ausleihberechtigung_abgelaufen"));
		prolong = createCheckBox(getAppResStr("Ausleihberechtigung"), getAppResStr("jetzt_verlaengern"));
		until = createDateField(getAppResStr("bis"));
		// The default end date is the end of the year when the annual fee is tied to the calendar
		// year, otherwise 365 days from now.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN)) {
			until.setDate(MustCalendar.getYearEndDate());
		} else {
			until.setDate(MustCalendar.getFutureSqlDate(365));
		}
		prolong.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				controleDeoendencies();
			}
		});
		exceptionalLoan = createCheckBox(getAppResStr("Ausnahme"), getAppResStr("einmalig_ausleihen_ohne_Verlaengerung_(ggf._gegen_Tagesgebuehr)"));
		exceptionalLoan.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				controleDeoendencies();
			}
		});
		controleDeoendencies();
		creationEnding();
	}

	/**
	 * Ticking one box disables the other, and the date can be edited only while extension is
	 * ticked.
	 */
	private void controleDeoendencies() {
		prolong.setEnabled(!exceptionalLoan.isSelected());
		until.setEnabled(prolong.isSelected());
		exceptionalLoan.setEnabled(!prolong.isSelected());
	}

	@Override
	protected boolean isInputAccepted() {
		// The date is checked even for an exceptional loan, where act does not use it.
		if (until.getSqlDate() == null) {
			until.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		if (!until.isContentValid()) {
			until.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_INPUT_FORMALLY_INVALID"));
			return false;
		}
		if (!prolong.isSelected() && !exceptionalLoan.isSelected()) {
			setMessageToKeep(getAppResStr("Bitte_entweder_der_Verlaengerung_oder_der_Ausnahme_zustimmen_oder_abbrechen"));
			return false;
		}
		return true;
	}

	protected void act() {
		if (prolong.isSelected()) {
			reader.setDate("AusleihBis", until.getSqlDate());
			reader.save();
		}
	}

	@Override
	public boolean isCanceled() {
		if (super.isCanceled()) {
			return true;
		}
		if (prolong.isSelected() || exceptionalLoan.isSelected()) {
			return false;
		}
		return true;
	}
}

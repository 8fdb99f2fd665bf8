/*
 * Sets up the loan-group statistic dialog: the constructor sets the title, hides attribute row 1,
 * presets the start date and output folder, and the override supplies the StatisticByLoanGroup
 * that computes the figures.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.DateString;

import java.awt.Frame;
import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import lib.common.Global;
import lib.common.StatisticByLoanGroup;
import lib.common.StatisticStd;

public final class FrSbStatisticByLoanGroup extends FrSbStatisticStd {
	private int currentYear = new DateString().getYearAsInt();
	private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public FrSbStatisticByLoanGroup(Frame frame) {
		super(frame);
		setTitle(getAppResStr("Ausleihgruppen-Statistik"));
		currentAttributeList.setRowVisible(1, false);
		currentAttributeList.appendInfoLine("(" + getAppResStr("Nur_relevant_fuer_Gesamtangabe") + ")");
		try {
			// The start date is January 1st five years before the current year, so 2024 gives
			// 2019-01-01. A parse failure is only logged and fromDate is left unchanged.
			fromDate.setDate(new Date(simpleDateFormat.parse((currentYear - 5) + "-01-01").getTime()));
		} catch (ParseException ex) {
			Logger.getInstance().error(this.getClass(), ex);
		}
		// The trailing separator lets a file name be appended directly.
		outputFolder = Global.getInstance().getStatisticFolder() + File.separatorChar;
		// Runs last, after the date and the folder are set.
		creationEnding();
	}

	@Override
	protected StatisticStd specifyStatisticThread() {
		return new StatisticByLoanGroup(GlobalInWui.getInstance(), GlobalStd.locale);
	}
}

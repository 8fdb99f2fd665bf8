/*
 * Zip-code statistic dialog: FrSbStatisticStd supplies the fields and flow, while this class sets
 * the title, the output folder with trailing separator and a StatisticByZipCode thread.
 */
package lib.wui;

import de.lorvatra.middle.GlobalStd;

import java.awt.Frame;
import java.io.File;

import lib.common.Global;
import lib.common.StatisticByZipCode;
import lib.common.StatisticStd;

/**
 * @see StatisticByZipCode
 */
public final class FrSbStatisticByZipCode extends FrSbStatisticStd
{
	public FrSbStatisticByZipCode(Frame ownerFrame)
	{
		super(ownerFrame);
		setTitle(getAppResStr("Statistik_nach_PLZ"));

		outputFolder = Global.getInstance().getStatisticFolder() + File.separatorChar;
		creationEnding();
	}

	protected StatisticStd specifyStatisticThread()
	{
		return new StatisticByZipCode(GlobalInWui.getInstance(), GlobalStd.locale);
	}
}

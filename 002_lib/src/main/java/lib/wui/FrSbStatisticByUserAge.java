/*
 * Reader-age statistic dialog built on FrSbStatisticStd: it sets the title, presets the interval
 * to the whole previous calendar year, points outputFolder at the statistic folder and hands the
 * base class a StatisticByUserAge thread.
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
import lib.common.StatisticByUserAge;
import lib.common.StatisticStd;

/**
 * @see	StatisticByUserAge
 */
public final class FrSbStatisticByUserAge extends FrSbStatisticStd
{
	private int currentYear = new DateString().getYearAsInt();

  private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public FrSbStatisticByUserAge(Frame ownerFrame)
  {
    super(ownerFrame);
    setTitle(getAppResStr("Leseralter-Statistik"));
    
    try
    {
	    // With currentYear Y the fields become (Y-1)-01-01 and (Y-1)-12-31; a ParseException is
	    // only logged and leaves the fields as they were.
	    fromDate.setDate(new Date(simpleDateFormat.parse((currentYear - 1) + "-01-01").getTime()));
	    toDate.setDate(new Date(simpleDateFormat.parse((currentYear - 1) + "-12-31").getTime()));
    }
    catch (ParseException pe)
    {
    	Logger.getInstance().error(getClass(), pe);
    }
    
    outputFolder = Global.getInstance().getStatisticFolder() + File.separatorChar;
    creationEnding();
  }

  protected StatisticStd specifyStatisticThread()
  {
    return new StatisticByUserAge(GlobalInWui.getInstance(), GlobalStd.locale);
  }
}

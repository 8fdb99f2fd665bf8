/*
 * User-group statistic dialog on top of FrSbStatisticStd that supplies a StatisticByUserGroup
 * thread, the output folder and a from date five years back.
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
import lib.common.StatisticByUserGroup;
import lib.common.StatisticStd;

/**
 * @see	StatisticByUserGroup
 */
public final class FrSbStatisticByUserGroup extends FrSbStatisticStd
{
	private int currentYear = new DateString().getYearAsInt();

  private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public FrSbStatisticByUserGroup(Frame ownerFrame)
  {
    super(ownerFrame);
    setTitle(getAppResStr("Benutzergruppen-Statistik"));
    
    // Row 1 of the attribute list is hidden and an info line is appended in parentheses below the
    // fields.
    currentAttributeList.setRowVisible(1, false);
    currentAttributeList.appendInfoLine("(" + getAppResStr("Nur_relevant_fuer_Gesamtangabe") + ")");
    
    try
    {
	    // Only the from date is preset, to January 1 of currentYear minus 5; the to date keeps the
	    // value the base class gave it.
	    fromDate.setDate(new Date(simpleDateFormat.parse((currentYear - 5) + "-01-01").getTime()));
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
    return new StatisticByUserGroup(GlobalInWui.getInstance(), GlobalStd.locale);
  }
}

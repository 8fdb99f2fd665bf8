/*
 * Dialog for a hit/flop list: besides the inherited from and to dates it offers an optional
 * purchase-before date, call-number range, interest group, media type and minimum loan count plus
 * a sort choice, then runs a HitFlopReport as a batch thread. It overrides act to build and start
 * the report itself, and specifyStatisticThread returns null. fileName is set from the report
 * before it starts, and this dialog is registered as its done-listener.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import lib.common.Global;
import lib.common.StatisticStd;
import lib.data.DoInterKreis;
import lib.data.DoMedArt;
import lib.report.HitFlopReport;

public final class FrSbStatisticHitFlop extends FrSbStatisticStd
{
	private MustDateField maxPurchaseDate;
	private MustTextField fromSign;
	private MustTextField toSign;
	private MustTextField interKreis;
	private HalfDataComboBox mediaTypeBox;
	private MustIntField minLoan;
	private RadioButtonPanel sort;
	
	private int currentYear = new DateString().getYearAsInt();

  private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public FrSbStatisticHitFlop(Frame ownerFrame)
  {
    super(ownerFrame);
    
    setTitle(getAppResStr("Hit-/Flop-Liste"));

		maxPurchaseDate = createDateField(getAppResStr("Kauf_vor"));
		optional();
    maxPurchaseDate.setToolTipText(getAppResStr("Kauf_vor_TTT"));
    
		fromSign = createTextField(getAppResStr("Von_Signatur"), 10);
		optional();
		toSign = createTextField(getAppResStr("Bis_Signatur"), 10);
		optional();
		interKreis = createTextField(getAppResStr("Interessenskreis"), 30, new DoInterKreis(), "InterKreis");
		optional();
	  mediaTypeBox = createComboBox(getAppResStr("Medienart"), new DoMedArt(), "MedArtBz", "MedartKb", getAppResStr("<alle>"));
    optional();
	  minLoan = createIntField(getAppResStr("Mindest-Ausleihe"));
	  optional();
	  sort = new RadioButtonPanel(new String[] {"L", "I", "S"}, new String[] {"Ausleihen", "Interessenkreis", "Signatur"});
	  sort.setSelectedKey("L");
	  currentAttributeList.append(getAppResStr("Sortierung"), sort);
	  
	  try
	  {
	    // Defaults cover the previous calendar year, with a purchase-before date of April 1 of
	    // that year; with currentYear Y that is (Y-1)-01-01 to (Y-1)-12-31 and (Y-1)-04-01.
	    fromDate.setDate(new Date(simpleDateFormat.parse((currentYear - 1) + "-01-01").getTime()));
	    toDate.setDate(new Date(simpleDateFormat.parse((currentYear - 1) + "-12-31").getTime()));
	    maxPurchaseDate.setDate(new Date(simpleDateFormat.parse((currentYear - 1) + "-04-01").getTime()));
	  }
	  catch (ParseException pe)
	  {
	  	Logger.getInstance().error(getClass(), pe);
	  }
	    
    outputFolder = Global.getInstance().getStatisticFolder() + File.separatorChar;
    creationEnding();
	}
	
	protected boolean isInputAccepted()
	{
		boolean result = super.isInputAccepted();
		
		if (!result) return false;

		// The range check is a plain string comparison: from 9 to 10 is rejected because 10 sorts
		// before 9, both fields empty pass, and an empty to field with a filled from field is
		// rejected.
		if (toSign.getText().compareTo(fromSign.getText()) < 0)
		{
			toSign.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
			return false;
		}
		
		return result;
	}
  
  protected void act()
	{
  	BatchThreadControllerFrame threadController = new BatchThreadControllerFrame();
  	threadController.setTitle(getAppResStr("Hit-/Flop-Liste"));
  	try
  	{
	  // An IOException raised while building or configuring the report is only logged, and the
	  // dialog shows nothing to the user.
	  HitFlopReport report = new HitFlopReport(GlobalInWui.getInstance(), fromDate.getSqlDate(), toDate.getSqlDate(),
	                  	                  maxPurchaseDate.getSqlDate(), sort.getSelectedKey(), GlobalStd.locale);
			report.setSystemId(fromSign.getText(), toSign.getText());
			report.setInteressenskreis(interKreis.getText());
			// A media type is passed only when isSpecialChoice is true; otherwise setMedArtKb is
			// never called.
			if (mediaTypeBox.isSpecialChoice()) report.setMedArtKb(mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
			report.setMinLoan(minLoan.getIntValue());
			fileName = report.getFileName();
			report.setThreadController(threadController);
			report.addThreadDoneListener(this);
			report.start();
  	}
  	catch (IOException ioe)
  	{
  		Logger.getInstance().error(getClass(), ioe);
  	}
  }

  protected StatisticStd specifyStatisticThread() { return null; }
}

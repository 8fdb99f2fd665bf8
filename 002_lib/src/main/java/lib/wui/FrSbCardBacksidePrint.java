/*
 * Asks for a page count and prints ID card backsides from the image file named in the parameters,
 * using the configured form, position, font and printer. The image is loaded in isInputAccepted
 * and read later in act, so act depends on that check having run. Printing runs on a MustThread.
 */
package lib.wui;

import de.lorvatra.middle.MustThread;
import de.lorvatra.print.CardBacksidePrint;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import lib.common.Global;
import lib.common.IdCardPrint;
import lib.common.Parameter;

/**
 * Ruft einen Dialog zur Eingabe der Parameter auf und startet den
 * Ausführungsfaden.
 * 
 */
public final class FrSbCardBacksidePrint extends ParameterDialog {

  private MustIntField amount;
  private Image image;

  /**
   * Erzeugt ein Dialog-Fenster zum Drucken von Ausweis-Rückseiten.
   * @param ownerFrame   Eigner-Fenster
   */
  public FrSbCardBacksidePrint(Frame ownerFrame) {
    super(ownerFrame);
    setImageIcon("Print16.gif");
    setTitle(getAppResStr("Ausweis-Rueckseiten_drucken"));
    newPanel();
    amount = createIntField(getAppResStr("Anzahl"));
    // Defaults to one page.
    amount.setIntValue(1);
    append(getAppResStr("Seiten"));
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    // The image path is the value of the AUSWEIS_RUECKSEITE parameter.
    image = Toolkit.getDefaultToolkit().getImage(Parameter.getInstance().getValue(Parameter.AUSWEIS_RUECKSEITE));
    if (image == null) {
      // The refusal message includes the configured path, so the user can see which file was
      // looked up.
      setMessageToKeep(getAppResStr("Hä") + " " + Parameter.getInstance().getValue(Parameter.AUSWEIS_RUECKSEITE));
      return false;
    }
    return true;
  }

  @Override
  protected void act() {
    Runnable runnable = new Runnable() {
      public void run() {
        CardBacksidePrint print = new CardBacksidePrint( 
                                            Parameter.getInstance().getValueAsInt(Parameter.AUSWEIS_FORM),
                                            amount.getIntValue(),
                                            image,
                                            Parameter.getInstance().getValueAsInt(Parameter.AUSWEIS_RUECKSEITE_POS_X),
                                            Parameter.getInstance().getValueAsInt(Parameter.AUSWEIS_RUECKSEITE_POS_Y),
                                            GlobalInWuicStd.getInstanceStd());
        // The printer is the one stored for the printing user under the IdCardPrint class key, so
        // backsides share that printer setting.
        String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(IdCardPrint.class);
        print.setPrinter(printerName);
        print.setDefaultFontName(Parameter.getInstance().getValue(Parameter.AUSWEIS_FONT_NAME));
        print.print();
      }
    };
    // Every parameter except amount and image is read inside the thread, at print time.
    new MustThread(runnable).start();
  }

}

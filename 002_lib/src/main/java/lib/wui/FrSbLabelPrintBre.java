/*
 * Asks the user to insert the label sheet, reads how many labels are already used, and passes that
 * count to the global printLabels call.
 */
package lib.wui;

import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;

import javax.swing.JLabel;

import lib.common.Global;

/**
 * Prints spine labels.
 */
public final class FrSbLabelPrintBre extends ParameterDialog {

  private MustIntField exhausted;

  public FrSbLabelPrintBre(Frame ownerFrame) {
    super(ownerFrame);
    setImageIcon("Print16.gif");
    setTitle(getAppResStr("Buchruecken-Etiketten_drucken"));
    newPanel();
    currentAttributeList.append(getAppResStr("Hinweis"), new JLabel(getAppResStr("Bitte_Etiketten-Formular_einlegen")));
    exhausted = createIntField(getAppResStr("Anzahl_verbrauchter_Etiketten"));
    creationEnding();
  }

  /**
   * Always accepts, because the single int field is the only input.
   */
  protected boolean isInputAccepted() {
    return true;
  }

  protected void act() {
    Global.getInstance().printLabels(exhausted.getIntValue());
  }
}

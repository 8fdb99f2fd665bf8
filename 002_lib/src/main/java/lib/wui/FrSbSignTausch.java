/*
 * Dialog that replaces one Systematikgruppe with another throughout the catalogue. isInputAccepted
 * requires two non-empty, different identifiers. act then hands them to the data manager's
 * changeSign and reports the returned count as a global message.
 */
package lib.wui;

import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import javax.swing.JFrame;

import lib.common.Global;

/**
 * GUI-Unterstuetzung Austausch Klassenzugehoerigkeit.
 */
public final class FrSbSignTausch extends ParameterDialog {
  
  private MustTextField vonSystemId;
  private MustTextField nachSystemId;
  
  public FrSbSignTausch(JFrame ownerFrame) {
    super(ownerFrame);
    setTitle(getAppResStr("Systematikgruppen-Tausch"));
    newPanel();
    
    currentAttributeList.appendTopic(getAppResStr("Achtung!"));
    currentAttributeList.appendInfoLine(getAppResStr("Tauscht_Systematikgruppen_im_gesamten_Katalog_aus."));

    vonSystemId = createTextField(getAppResStr("Zu_ersetzende_Systematikgruppe"), 15);
    nachSystemId = createTextField(getAppResStr("Neu_einzusetzende_Systematikgruppe"), 15);

    creationEnding();
  } // end constructor
  /**
   * @return if call of act is desired
   */
  protected boolean isInputAccepted() {
    if (vonSystemId.getText().length() == 0) {
      vonSystemId.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Angabe_erforderlich"));
      return false;
    } else if (nachSystemId.getText().length() == 0) {
      nachSystemId.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Angabe_erforderlich"));
      return false;      
    } else if (nachSystemId.getText().equals(vonSystemId.getText())) {
      setMessageToKeep(getAppResStr("Von_nach_muessen_verschieden_sein"));
      return false;      
    }
    return true;
  }
  protected void act() {
    // changeSign returns the number of replacements made. A result of 12 is shown as 12 followed
    // by the localized Ersetzungen text.
    int changes = Global.getInstance().getDataManager().changeSign(vonSystemId.getText(), nachSystemId
        .getText());
    Global.getInstance().delegeteGlobalMessage(changes + " " + getAppResStr("Ersetzungen"));
  }
}

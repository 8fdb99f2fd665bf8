/*
 * Passes a signature range and a fill mode to a CatalogDataAddition, which matches catalogue
 * entries by ISBN and either completes missing fields or overwrites them. Once the range passes
 * the checks, act wires the addition to a GenericInterruptibleThread. When the run ends, the
 * worker marks the controller done and shows how many of the processed entries succeeded.
 */
package lib.wui;

import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import lib.common.CatalogDataAddition;
import lib.common.Parameter;

/**
 * Dialog zum nachträglichen Ergänzen von Katalogdaten. 
 * 
 */
public final class FrSbCatalogDataAddition extends ParameterDialogWithStorage { 
  
  private GenericInterruptibleThread thread;
  private MustTextField vonSystemId;
  private MustTextField nachSystemId;
  private ButtonGroup bgExistent = new ButtonGroup();
  /**
   * Both buttons are created selected, but ButtonGroup keeps only the first selected button added,
   * so after the add calls rbComplete is the default.
   */
  private JRadioButton rbComplete = new JRadioButton(getAppResStr("fehlende_Angaben_ergaenzen"), true);
  private JRadioButton rbOverride = new JRadioButton(getAppResStr("Angaben_ueberscheiben"), true);
  private File importFile;

  /**
   * Erzeugt ein Importdialog-Fenster
   * @param ownerFrame   Eigner-Fenster
   */
  public FrSbCatalogDataAddition(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle(getAppResStr("Katalogdaten_nachtragen"));
    bgExistent.add(rbComplete);
    bgExistent.add(rbOverride);
    newPanel();
    currentAttributeList.appendTopic(getAppResStr("Holt_nachtraeglich_Katalogdaten_und_traegt_sie_ein."));
    currentAttributeList.appendInfoLine(getAppResStr("Katalog-Eintraege_werden_ueber_ISBN_identifziert."));
    currentAttributeList.appendInfoLine(" ");
    vonSystemId = createTextField(getAppResStr("Von_Signatur"), 15);
    nachSystemId = createTextField(getAppResStr("Bis_Signatur"), 15);
    // With the default upper bound ZZZ and an empty lower bound, the range spans a wide part of
    // the string order.
    nachSystemId.setText("ZZZ");
    currentAttributeList.appendInfoLine(" ");
    currentAttributeList.appendTopic(getAppResStr("Bestehende_Katalog-Eintraege") + ":");
    currentAttributeList.append("", rbComplete);
    currentAttributeList.append("", rbOverride);
    createRadioButtons(getAppResStr("Signatur-Import"), 
        Parameter.IMPORT_SIGN_CHOICE[0], 
        Parameter.IMPORT_SIGN_CHOICE[1], 
        Parameter.IMPORT_SIGN);
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    if (nachSystemId.getText().length() == 0) {
      nachSystemId.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Angabe_erforderlich"));
      return false;
    }
    // Bounds are compared as strings, not numbers. A range from "9" to "10" is refused because
    // "10" sorts before "9", and an empty lower bound always passes.
    if (nachSystemId.getText().compareTo(vonSystemId.getText()) < 0) {
      setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
      return false;
    }
    return true;
  }

  @Override
  protected void act() {
    saveValues();
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Katalogdaten_nachtragen")); 
    // Built after the thread so that the thread can be passed to its constructor; the thread's
    // controller frame becomes the status display.
    final CatalogDataAddition catalogDataAddition = new CatalogDataAddition(GlobalInWui.getInstance(), thread);
    catalogDataAddition.setStatusInfoPresenter(thread.getThreadControllerFrame());
    catalogDataAddition.setSignature(vonSystemId.getText(), nachSystemId.getText());
    // 2: überschreiben, 1: ergänzen
    int mode = 2;
    // The group allows only one choice, so mode is 1 when completing and stays 2 when overwriting.
    if (rbComplete.isSelected()) {
      mode = 1;
    }
    catalogDataAddition.setMode(mode);
    Runnable runnable = new Runnable() {
      public void run() {
        catalogDataAddition.add();
        thread.getThreadControllerFrame().taskIsDone();
        // Runs on the worker after taskIsDone; for example, 8 successes out of 10 entries read "8
        // von(of) 10 erfolgreich" with localized words.
        StandardDialog.presentText(null, new String[] {catalogDataAddition.getSuccessCount() + " " + 
        		                                           getAppResStr("von(of)") + " " + 
        		                                           catalogDataAddition.getCounter() + " " + 
        		                                           getAppResStr("erfolgreich")});
      }
    };
    thread.start(runnable);
    super.act();
  }
}

/*
 * Tells the user that an evaluation limit has been reached, naming books or readers depending on
 * the context argument. It offers two buttons: one closes the dialog and opens an ordering page in
 * the browser, the other closes it and opens the license code frame. Cancel is hidden and act does
 * nothing, so confirming only closes the dialog.
 */
package lib.wui;

import de.lorvatra.util.Browser;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DlExceedance extends ParameterDialog {

 public static final int CONTEXT_BOOK = 0;
 public static final int CONTEXT_READER = 1;

 private MustButton btnOrder;
 private MustButton btnInput;

 public DlExceedance(Frame ownerFrame, int context) {
  super(ownerFrame);
  setTitle(getAppResStr("Evaluationsbegrenzung"));
  buttonCancel.setVisible(false);
  newPanel();
  // Any context other than CONTEXT_BOOK shows the reader message, not just CONTEXT_READER.
  if (context == CONTEXT_BOOK) {
   currentAttributeList.appendInfoLine(getAppResStr("Die_maximale_Anzahl_von_Buechern_ist_erreicht."));
  }
  else {
   currentAttributeList.appendInfoLine(getAppResStr("Die_maximale_Anzahl_von_Lesern_ist_erreicht."));
  }
  currentAttributeList.appendInfoLine(getAppResStr("Zur_produktiven_Nutzung_von_Perpustakaaan_ist_ein_Lizenzschluessel_erforderlich."));
  btnOrder = new MustButton(getAppResStr("erwerben"));
  currentAttributeList.append(getTranslation("TEXT_LICENSE_KEY"), btnOrder);
  btnOrder.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    closeInstance();
    Browser.visitURL("https://vendor.example/order_license.html");
   }
  });
  btnInput = new MustButton(getAppResStr("eingeben"));
  currentAttributeList.append(btnInput);
  btnInput.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    // ownerFrame here is the constructor parameter captured by the anonymous listener.
    closeInstance();
    (new FrLicenseCode(ownerFrame, "")).setVisible(true);
   }
  });
  creationEnding();
 }

 protected boolean isInputAccepted() {
  return true;
 }

 protected void act() {
 }

}

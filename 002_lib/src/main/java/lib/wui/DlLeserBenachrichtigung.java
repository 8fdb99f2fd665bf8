/*
 * Shows the stored message for one reader and lets the user mark it as delivered. present loads
 * the reader, puts the name in the title and the message text in a label, then shows the dialog.
 * On confirmation, act clears the message and saves the reader only when the delete checkbox is
 * ticked.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import lib.data.DoLeser;

public final class DlLeserBenachrichtigung extends ParameterDialog {

 private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

 private JLabel nachricht;
 private JCheckBox delete;

 public DlLeserBenachrichtigung(Frame ownerFrame) {
  super(StandardDialog.optimize(ownerFrame));
  setTitle(getAppResStr("Leser-Mitteilung"));
  newPanel();
  nachricht = new JLabel();
  delete = new JCheckBox(getAppResStr("Mitteilung_erfolgt,_Nachricht_kann_geloescht_werden."));
  currentAttributeList.append(getAppResStr("Nachricht"), nachricht);
  currentAttributeList.append(getAppResStr("Loeschen"), delete);
  buttonCancel.setVisible(false);
  creationEnding();
 }

 /**
  * present must run before the dialog is confirmed, since act writes to the reader loaded here.
  */
 public void present(Identifier identifier) {
  doLeser.load(identifier);
  setTitle(getAppResStr("Nachricht_an") + " " + doLeser.getTitledFullName());
  nachricht.setText(doLeser.getText("Nachricht"));
  setVisible(true);
 }

 protected boolean isInputAccepted() {
  return true;
 }

 protected void act() {
  if (delete.isSelected()) {
   doLeser.setText("Nachricht", "");
   doLeser.save();
  }
 }

}

/*
 * Lets the user pick several courses of one year group. The constructor fills a KursMultipleChoice
 * from DoKurse for the given year group and places its list, in a scroll pane, in the dialog
 * centre. Callers preselect entries through the setters and read the result afterwards through the
 * getters, all of which delegate to that component. act only closes the dialog.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JScrollPane;

import lib.data.DoKurse;
import lib.data.DoLeser;

public final class DlKursChoice extends ParameterDialog {

 private KursMultipleChoice kursMultipleChoice;

 private DoLeser doLeserForCheck = new DoLeser(GlobalInWui.getInstance());
 private Identifier predifinedReaderId;
 private int leserNi;

 private MustTextField ausweisId;

 public DlKursChoice(Frame ownerFrame, String jahrgang) {
  super(StandardDialog.optimize(ownerFrame));
  setTitle(getAppResStr("Kursauswahl"));
  kursMultipleChoice = new KursMultipleChoice(new DoKurse(),
    getAppResStr("Kursauswahl") + " (" + getAppResStr("Jahrgang") + " " + jahrgang + ")", false);
  kursMultipleChoice.loadValue(jahrgang, 2);
  getContentPane().add(new JScrollPane(kursMultipleChoice.getKursList()), BorderLayout.CENTER);
  creationEnding();
 }

 public void setSelectedIdentifier(Identifier id) {
  kursMultipleChoice.setSelectedIdentifier(id);
 }

 public void setSelectedItem(String kursKb) {
  kursMultipleChoice.setSelectedItem(kursKb);
 }

 public Vector<String> getSelectedItems() {
  return kursMultipleChoice.getSelectedItems();
 }

 public Vector<Identifier> getSelectedIdentifiers() {
  return kursMultipleChoice.getSelectedIdentifiers();
 }

 public String getSelectedItemsInfoString() {
  // Joins the selected names with a comma and space, e.g. Bio and Chem give "Bio, Chem"; no
  // selection gives an empty string.
  String result = "";
  Vector<String> selectedItems = getSelectedItems();
  for (String item : selectedItems) {
   if (result.length() > 0)
    result += ", ";
   result += item;
  }
  return result;
 }

 protected void act() {
  closeInstance();
 }

}

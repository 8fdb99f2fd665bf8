/*
 * Dialog for choosing catalogue titles. The user enters a title fragment, an author fragment (with
 * completion from catalogue author values), a side-entries checkbox and a global search text. The
 * inherited select dialog then reads matching catalogue rows using the where condition, fields and
 * order given here. Each row is shown as media type plus short description. The list is not filled
 * when the dialog opens, and a reset button clears the three text fields.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataSelectDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.data.DoKata;

public class DlKataSl extends SimpleDataSelectDialog {

 private DoKata doKata = new DoKata(GlobalInWui.getInstance());
 private DoKata doKataForChoice = new DoKata(GlobalInWui.getInstance());

 private MustTextField tfTitel;
 private MustTextField tfAutor;
 private MustCheckBox cbNE = new MustCheckBox(getAppResStr("NE"));

 public DlKataSl(Frame parentFrame) {
  super(parentFrame);
  construct();
 }

 public DlKataSl(MustDialog parentDialog) {
  super(parentDialog);
  construct();
 }

 private void construct() {
  setTitle(getAppResStr("Titelauswahl"));
  setAutoInitialListFill(false);
  newPanel();
  tfTitel = createTextField(getAppResStr("Titel(fragment)"), 25);
  tfAutor = createTextField(getAppResStr("Autor(fragment)"), 20);
  new ChoiceManagerByDataObject(tfAutor, new DoKata(GlobalInWui.getInstance()), "Autor").setOwner(this);
  currentAttributeList.append(cbNE);
  cbNE.setToolTipText(getAppResStr("Name_auch_in_Nebeneintraegen_suchen"));
  // By default the author search also covers side entries and editors.
  cbNE.setSelected(true);
  createTextFieldForGlobalSearch(getAppResStr("Globale_Suche"), 40);
  setListDataObject(doKata);
  MustButton initButton = new MustButton(getAppResStr("Grundst."));
  initButton.setToolTipText(getAppResStr("Loescht_die_Auswahlangaben"));
  panelSelectButtons.add(initButton);
  initButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    reset();
   }
  });
  creationEnding();
 }

 public void setVisible(boolean visible) {
  if (visible) {
   // choosenIdentifier is cleared on each showing, so a selection from an earlier opening does not
   // carry over.
   choosenIdentifier = null;
  }
  // Focus goes to the title field if it holds text, else to the author field if it holds text;
  // with both empty the default focus stays.
  if (!focusIfFilled(tfTitel)) {
   focusIfFilled(tfAutor);
  }
  super.setVisible(visible);
 }

 /**
  * Returns true only when the field exists and holds text; its text is then selected, so typing
  * replaces it.
  */
 private boolean focusIfFilled(MustTextField textField) {
  if (textField == null)
   return false;
  if (textField.getText().length() > 0) {
   textField.selectAll();
   textField.requestFocusInWindow();
   return true;
  }
  return false;
 }

 private boolean focusIfSelected(HalfDataComboBox comboBox) {
  if (comboBox == null)
   return false;
  if (comboBox.isSpecialChoice()) {
   comboBox.requestFocus();
   return true;
  }
  return false;
 }

 /**
  * The side-entries checkbox keeps its state.
  */
 private void reset() {
  tfTitel.setText("");
  tfAutor.setText("");
  globalSearchTextField.setText("");
 }

/******************************************************************************
* Muss die Felder liefern, die geholt werden sollen. Dabei muss auch
* mindestens ein Identifier-Feld enthalten sein.
*/
 public String getSelectionFields() {
  // KatalogNi is the identifier field. MedArtKb and RAKkurz feed getRowString, and SortFolge feeds
  // the order.
  return "KatalogNi, MedArtKb, SortFolge, RAKkurz, ISBN";
 }

/******************************************************************************
* Liefert die WHERE-Bedingung zum Einlesen der Daten-Objekte für die
* Anzeigelist.
*/
 public String getWhereCondition() {
  WhereCondition whereCondition = new WhereCondition(listDataObject);
  // An empty title fragment adds no condition. Otherwise TitelSF must contain the normalised
  // search value anywhere, because it is wrapped in % on both sides.
  if (!tfTitel.getText().equals("")) {
   whereCondition.append("TitelSF", "%" + StringFunctions.getSearchValue(tfTitel.getText()) + "%");
  }
  if (!tfAutor.getText().equals("")) {
   // With the checkbox set, the bracket groups the author test with the side-entry and editor
   // tests as alternatives, so the OR stays inside the author part. Example: author Mann gives
   // (AutorSF matching %normalised Mann% or NebenEintr matching %Mann% or Herausgeb matching
   // %Mann%).
   if (cbNE.isSelected()) {
    whereCondition.openBracket();
   }
   whereCondition.append("AutorSF", "%" + StringFunctions.getSearchValue(tfAutor.getText()) + "%");
   if (cbNE.isSelected()) {
    // NebenEintr and Herausgeb are matched against the raw text, not the normalised search value
    // used for AutorSF.
    whereCondition.appendOr("NebenEintr", "%" + tfAutor.getText() + "%");
    whereCondition.appendOr("Herausgeb", "%" + tfAutor.getText() + "%");
    whereCondition.closeBracket();
   }
  }
  return whereCondition.toString();
 }

/******************************************************************************
* Muss die Sortierung der gelesenen Daten-Objekte liefern.
*/
 public String getOrderByFields() {
  return "SortFolge";
 }

/******************************************************************************
* Muss aus den Daten des aktuellen Daten-Objekte einen String machen.
*/
 public String getRowString() {
  return listDataObject.getText("MedArtKb") + " - " + listDataObject.getText("RAKkurz");
 }

}

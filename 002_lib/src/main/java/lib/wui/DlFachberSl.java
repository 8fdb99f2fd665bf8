package lib.wui;

import de.lorvatra.wuic.SimpleDataSelectDialog;

import java.awt.Frame;

import lib.data.A;
import lib.data.DoFachber;

/**
 * Selection list over all subject areas, filled as soon as the dialog opens.
 */
public class DlFachberSl extends SimpleDataSelectDialog {

 private DoFachber doFachber = new DoFachber();

 public DlFachberSl(Frame parentFrame) {
  super(parentFrame);
  setTitle(getAppResStr("Fachbereichsauswahl"));
  buttonList.setVisible(false);
  setAutoInitialListFill(true);
  setListDataObject(doFachber);
  creationEnding();
 }

/******************************************************************************
* Muss die Felder liefern, die geholt werden sollen. Dabei muss auch
* mindestens ein Identifier-Feld enthalten sein.
*/
 public String getSelectionFields() {
  // The sort position is fetched as well because the list is ordered by it.
  return A.SORTPOS.getFieldName() + ", FachberBz";
 }

/******************************************************************************
* Liefert die WHERE-Bedingung zum Einlesen der Daten-Objekte für die
* Anzeigelist.
*/
 public String getWhereCondition() {
  // No restriction: every subject area is listed.
  return "";
 }

/******************************************************************************
* Muss die Sortierung der gelesenen Daten-Objekte liefern.
*/
 public String getOrderByFields() {
  // Sorted by the stored sort position first and by name for equal positions.
  return A.SORTPOS.getFieldName() + ", FachberBz";
 }

/******************************************************************************
* Muss aus den Daten des aktuellen Daten-Objekte einen String machen.
*/
 public String getRowString() {
  return doFachber.getText("FachberBz");
 }

}

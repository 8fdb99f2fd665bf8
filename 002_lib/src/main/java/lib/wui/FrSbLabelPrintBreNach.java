/*
 * Builds a dialog that reprints spine labels, either from the last printed set or from catalog
 * entries in a signature range. An optional capture date limits which copies are counted. Label
 * count per entry equals the number of matching media rows. Labels are queued through Global and
 * printed together with the number of already-used labels.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.print.LabelPrint;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Prints spine labels.
 */
public final class FrSbLabelPrintBreNach extends ParameterDialog {

  /**
   * Read once when the dialog is built; if it is empty, the repeat checkbox is never created and
   * repeat stays null.
   */
  private String lastPrintedLabels= Parameter.getInstance().getValue(Parameter.LAST_PRINTED_LABELS);
  
  private MustTextField fromSign;

  private MustTextField toSign;

  private MustDateField fromDate;

  private MustIntField exhausted;

  private MustCheckBox repeat;

  public FrSbLabelPrintBreNach(Frame ownerFrame) {
    super(ownerFrame);
    setImageIcon("Print16.gif");
    setTitle(getAppResStr("Buchruecken-Etiketten_nachdrucken"));
    newPanel();
    fromSign = createTextField(getAppResStr("Von_Signatur"), 10);
    toSign = createTextField(getAppResStr("Bis_Signatur"), 10);
    fromDate = createDateField(getAppResStr("Fuer_Medien_erfasst_seit"));
    optional();
    currentAttributeList.append(getAppResStr("Hinweis"), new JLabel(getAppResStr("Bitte_Etiketten-Formular_einlegen")));
    exhausted = createIntField(getAppResStr("Anzahl_verbrauchter_Etiketten"));
    if (lastPrintedLabels.length() > 0) {
      repeat = createCheckBox(getAppResStr("oder"), getAppResStr("zuletzt_gedruckte_Etiketten"));
      // Selecting repeat disables the range and date fields because act() then ignores them;
      // clearing it enables them again.
      repeat.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          fromSign.setEnabled(
              !repeat.isSelected());
          toSign.setEnabled(
              !repeat.isSelected());
          fromDate.setEnabled(
              !repeat.isSelected());
        }
      });
    }
    creationEnding();
  }

  protected boolean isInputAccepted() {
    // The comparison is plain string order, not numeric, so "B10" counts as smaller than "B9".
    // These checks still run when repeat is selected.
    if (toSign.getText().compareTo(fromSign.getText()) < 0) {
      toSign.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
      return false;
    }
    if (!fromDate.isContentValid()) {
      fromDate.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Formal_ungueltig"));
      return false;
    }
    return true;
  }

  private DoKata doKata;

  private DoMedien doMedien;

  protected void act() {
    // The null test covers dialogs built without a checkbox because no last printed labels were
    // stored.
    if (repeat != null && repeat.isSelected()) {
      Global.getInstance().labels = LabelPrint.toVector(lastPrintedLabels);
    }
    else {
      String amountChoice = Parameter.getInstance().getValue(Parameter.LABEL_AMOUNT);
      doKata = new DoKata(GlobalInWui.getInstance());
      doMedien = new DoMedien(GlobalInWui.getInstance());
      // quotes in the signature input are doubled to keep the SQL literal intact
      doKata.select(
          "KatalogNi, SystemId, SignFort, SignTeil3",
          "SystemId >= '" +
              fromSign.getText().replace("'", "''") +
              "' and SystemId <= '" +
              toSign.getText().replace("'", "''") + "'",
          "SystemId, SignFort, SignTeil3");
      // Entries with an empty signature produce no labels.
      while (doKata.nextRow()) {
        if (doKata.getSignature().length() > 0) {
          WhereCondition medWhere = new WhereCondition(doMedien);
          medWhere.append("KatalogNi", doKata.getInt("KatalogNi"));
          if (fromDate.getSqlDate() != null) {
            medWhere.append("ErfassDat >= " + doMedien.getSqlCompareString(fromDate.getSqlDate()));
          }
          // Counts the matching media rows for this catalog entry, one per copy captured on or
          // after the date when a date is given.
          int amount = 0;
          doMedien.select("ErfassDat", medWhere.toString());
          while (doMedien.nextRow()) {
            amount++;
          }
          doMedien.closeQuery();
          // Example: an entry with 0 copies, no date and LABEL_AMOUNT "1" still gets one label.
          // With a date set, or another setting, it gets none.
          if (amount == 0 && fromDate.getSqlDate() == null && "1".equals(amountChoice)) {
            amount = 1;
          }
          for (int i = 1; i <= amount; i++) {
            Global.getInstance().addLabel(doKata);
          }
        }
      }
      doKata.closeQuery();
    }
    // Both branches end here, so the queued labels are printed with the used-label count in either
    // case.
    Global.getInstance().printLabels(exhausted.getIntValue());
  }
}

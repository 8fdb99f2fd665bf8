/*
 * Shows a read-only summary of overdue charges for one reader. The constructor loads the reader
 * and walks all of that reader's loans. For each delayed loan it derives a charge from the days
 * between the return date and today, lists each positive charge with its title line, and appends
 * the total. All work happens in the constructor, which ends by showing the dialog, so act does
 * nothing and any input is accepted.
 */
package lib.wui;

import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.Date;

import lib.common.Global;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

public final class DlDueCharge extends ParameterDialog {

 private DoAusl doAusl = new DoAusl();
 private DoMedien doMedien = new DoMedien();
 private DoKata doKata = new DoKata();
 private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

 public DlDueCharge(Frame ownerFrame, int leserNi) {
  super(StandardDialog.optimize(ownerFrame));
  newPanel();
  buttonCancel.setVisible(false);
  doLeser.load(leserNi);
  setTitle(getAppResStr("Leser-Kasse") + " " + doLeser.getTitledFullName());
  double sum = 0;
  // Locking doAusl keeps the select, the row loop and closeQuery together on this one query
  // object.
  synchronized (doAusl) {
   doAusl.select("*", "LeserNi = " + leserNi);
   while (doAusl.nextRow()) {
    if (doAusl.isDelayed()) {
     Date returnDate = doAusl.getDate("Rueckgabe");
     int diffDays = MustCalendar.getDiffDays(returnDate, new Date(System.currentTimeMillis()));
     double charge = Global.getInstance().getLendTransaction(GlobalInWui.getInstance()).getChargeForDays(diffDays);
     // Zero charges are added too, so the total always equals the sum of the listed lines.
     sum += charge;
     if (charge > 0) {
      doMedien.load(doAusl.getInt("MedienNi"));
      doKata.load(doMedien.getInt("KatalogNi"));
      currentAttributeList.append(StandardDecimalFormat.getInstance().format(charge));
      currentAttributeList.append(doKata.getRAKline1(), Integer.toString(diffDays));
     }
    }
   }
   doAusl.closeQuery();
  }
  currentAttributeList.append(getAppResStr("Summe"), StandardDecimalFormat.getInstance().format(sum));
  creationEnding();
  setVisible(true);
 }

 protected boolean isInputAccepted() {
  return true;
 }

 protected void act() {
 }

}

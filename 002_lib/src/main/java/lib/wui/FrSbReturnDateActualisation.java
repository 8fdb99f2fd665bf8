/*
 * Lists current loans whose stored return date differs from the date DoAuslLeserKata.getTargetDate
 * computes from the medium, reader and loan date. It then writes the new date for each checked
 * row. refreshTable puts a check flag in column 0 and the new date in column 5, and act reads
 * exactly these two columns back. The data objects are created in initGUI, which refreshTable
 * relies on.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.sql.Date;

import lib.data.DoAusl;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoMedien;

public class FrSbReturnDateActualisation extends StartDialogWithTable {

  private DoAuslLeserKata doAuslLeserKata;
  private DoKata doKata;
  private DoMedien doMedien;

	public FrSbReturnDateActualisation(Frame ownerFrame) {
    super(ownerFrame);
		setDefaultSize(new Dimension(650, 450));
		creationEnding();
	}

  @Override
	public String getTitle() {
		return getAppResStr("Rueckgabedatum_aktualisieren");
	}

  @Override
  protected void initGUI() {
    doAuslLeserKata = new DoAuslLeserKata(GlobalInWui.getInstance());
    doKata = new DoKata(GlobalInWui.getInstance());
    doMedien = new DoMedien(GlobalInWui.getInstance());
  }

  @Override
  protected int[] getPreferreColumnWidth() {
    // Six widths, matching the six headers from getColumnHeaders in order.
    int[] dimension = {20, 140, 300, 50, 30, 30};
    return dimension;
  }

  @Override
  protected String[] getColumnHeaders() {
    String[] headers = {
      getAppResStr("Verw."),
      getAppResStr("Leser"),
      getAppResStr("Titel"),
      getAppResStr("Barcode"),
      getAppResStr("Rueckgabe"),
      getAppResStr("Neu")};
    return headers;
  }

  @Override
  protected void refreshTable() {
    tableModel.removeAll();
    // Locking the data object keeps other code that locks it from disturbing the open query until
    // closeQuery releases it.
    synchronized (doAuslLeserKata) {
      doAuslLeserKata.selectAll("Leser.Nachname, Leser.Vorname, Katalog.SortFolge");
      while (doAuslLeserKata.nextRow()) {
        Date rueckgabe = doAuslLeserKata.getDate("Rueckgabe");
        Date rueckgabeNeu = doAuslLeserKata.getTargetDate(doAuslLeserKata.getInt("MedienNi"),
                doAuslLeserKata.getInt("LeserNi"),
                false, doAuslLeserKata.getDate("AuslDatum"));
        // Only loans whose date would change get a row, and each starts checked; unchanged loans
        // are just logged.
        if (!rueckgabe.equals(rueckgabeNeu)) {
          Logger.getInstance().debug(getClass(), rueckgabe + " -> " + rueckgabeNeu);
          tableModel.addIndexedRow(new Object[]{Boolean.TRUE,
            doAuslLeserKata.getTitledFullName(),
            doAuslLeserKata.getText("RAKkurz"),
            doAuslLeserKata.getText("MedienEtik"),
            rueckgabe, rueckgabeNeu}, doAuslLeserKata.getIdentifier());
        } else {
          Logger.getInstance().debug(getClass(), rueckgabe + " remaining");
        }
      }
      doAuslLeserKata.closeQuery();
    }
  }

  @Override
  protected void act() {
    DoAusl doAusl = new DoAusl();
    doAusl.setSilentUpdate(true);
    int counter = 0;
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      // View index i is converted to a model index, so a sorted table still reads the flag and the
      // new date from the matching loan.
      if ((Boolean) tableModel.getValueAt(table.convertRowIndexToModel(i), 0)) {
        counter++;
        doAusl.load(tableModel.getIdentifier(table.convertRowIndexToModel(i)));
        Date newReturnDate = (Date) tableModel.getValueAt(table.convertRowIndexToModel(i), 5);
        Logger.getInstance().debug(getClass(), "booking new return date " + newReturnDate);
        doAusl.setDate("Rueckgabe", newReturnDate);
        doAusl.save();
      }
    }
    String message = counter + " " + getAppResStr("Rueckgabedaten_aktualisiert");
    setMessageToKeep(message);
    StandardDialog.presentText(ownerFrame, new String[]{message});
    super.act();
  }
  
  @Override
  protected void afterExecution() {
  }

}

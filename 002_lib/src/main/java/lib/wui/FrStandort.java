/*
 * Edits DoStandort records in a two-column table (location and sort position), with an extra
 * button that selects unused entries and reports how many. An entry counts as in use when a
 * DoAuslGru or a DoMedien record references its key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoMedien;
import lib.data.DoStandort;

public final class FrStandort extends DataTableAdministration {

  private DoAuslGru doAuslGru;
  private DoMedien doMedien;

  public static FrStandort getOrCreateMainInstance() {
    return (FrStandort) getOrCreateMainInstance(FrStandort.class);
  }

  public FrStandort() {
    setTitle(R.getString("Standorte"));

    // Added to the inherited button panel next to the standard table buttons.
    MustButton buttonMarkNotUsed = new MustButton(R.getString("Selektiere_ungenutzte"));
    buttonMarkNotUsed.setToolTipText(R.getString("Selektiere_ungenutzte_TTT"));
    panelButtons.add(buttonMarkNotUsed);
    buttonMarkNotUsed.addActionListener(
      new ActionListener() {
        // Shows the wait cursor while markNotUsed runs, then keeps a message with the returned
        // count and restores the default cursor.
        public void actionPerformed(ActionEvent e) {
          generalActionBeginnung();
          setCursor(MustDialog.waitCursor);
          int count = markNotUsed();
          setMessageToKeep(count + " " + R.getString("Eintraege_selektiert"));
          setCursor(MustDialog.defaultCursor);
          generalActionEnding();
        }
      }
    );
  }

  protected DataObject getAssignedDataObject() {
    return new DoStandort();
  }

  protected String[] getColumnLabels() {
    return new String[]{
      R.getString("Standort"),
      getTranslation("TEXT_POS")
    };
  }

  protected String[] getColumnNames() {
    return new String[]{
      "StOrtBz",
      A.SORTPOS.getFieldName()
    };
  }

  /**
   * DoAuslGru is checked first and returns early on a match, so DoMedien is created only when that
   * check finds nothing. Both lookups are kept for later calls.
   */
  protected boolean isInUse(Identifier keyIdentifier) {
    if (doAuslGru == null) doAuslGru = new DoAuslGru(GlobalInWui.getInstance());
    if (doAuslGru.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier)) return true;
    if (doMedien == null) doMedien = new DoMedien(GlobalInWui.getInstance());
    if (doMedien.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier)) return true;
    if (Global.isOrderModule()) {
      // vorerst nicht in Verwendung
    }
    return false;
  }
}

//FrStandort

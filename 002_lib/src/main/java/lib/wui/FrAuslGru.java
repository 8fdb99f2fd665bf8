/*
 * Administers a table of lending group records with four columns, plus a button that selects
 * entries no reader uses. The button runs markNotUsed under a wait cursor between
 * generalActionBeginnung and generalActionEnding and keeps the hit count as a message. isInUse
 * decides whether a group is used by looking up its key among reader records.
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
import lib.data.DoLeser;

public final class FrAuslGru extends DataTableAdministration {

    public static FrAuslGru getOrCreateMainInstance() {
        return (FrAuslGru)getOrCreateMainInstance(FrAuslGru.class);
    }

    private DoLeser doLeser;

    public FrAuslGru() {
        setTitle(R.getString("Ausleihgruppen"));
        // Column index 2 is the third column, which getColumnNames maps to AuslGruBzF.
        setColumnToolTip(2, R.getString("Folgeklasse_TTT"));

        MustButton button = new MustButton(R.getString("Selektiere_ungenutzte"));
        button.setToolTipText(R.getString("Selektiere_ungenutzte_TTT"));
        panelButtons.add(button);
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    setCursor(MustDialog.waitCursor);
                    int hits = markNotUsed();
                    setMessageToKeep(hits + " " + R.getString("Eintraege_selektiert"));
                    setCursor(MustDialog.defaultCursor);
                    generalActionEnding();
                }
            }
        );
    }

    protected DataObject getAssignedDataObject() {
        return new DoAuslGru();
    }

    protected String[] getColumnLabels() {
        // Labels must stay in the same order as getColumnNames, because entries are paired by
        // position.
        return new String[] {R.getString("Ausleihgruppe"), getTranslation("TEXT_POS"), R.getString("Folgeklasse"), R.getString("Archiv")};
    }

    protected String[] getColumnNames() {
        return new String[] {"AuslGruBz", A.SORTPOS.getFieldName(), "AuslGruBzF", "AuslGruIstArchiv"};
    }

    /**
     * The reader data object is created on the first call and reused; a group counts as used when
     * any reader record contains its identifier under the unique key name.
     */
    protected boolean isInUse(Identifier identifier) {
        if (doLeser == null) {
            doLeser = new DoLeser(GlobalInWui.getInstance());
        }
        if (doLeser.contains(assignedDataObject.getUniqueKeyName(), identifier)) {
            return true;
        }
        if (Global.isOrderModule()) {
        }
        return false;
    }

}

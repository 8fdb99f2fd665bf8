/*
 * Shows readers from an import file whose external ID matches no stored reader and who were
 * instead matched by name and birthday. It lists their current and new IDs so the user can tick
 * rows and apply the new ID. creationEnding lays out the dialog and calls fillList, so the table
 * is filled during construction. act walks the table, reloads each ticked reader by the old ID,
 * writes the new ID and counts successful saves. Both methods load records into the shared
 * doLeser.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.ParameterDialogWithTable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JScrollPane;

import lib.common.LeserImport;
import lib.common.Parameter;
import lib.common.R;
import lib.data.AuslGruBuffer;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

public class FrSbChangeReaderIdDialog extends ParameterDialogWithTable {

    private LeserImport leserimport;
    private String filePath;

    /**
     * doLeser is one shared record: each load replaces its contents, and getText and save act on
     * whichever reader was loaded last.
     */
    protected DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
    private DoAuslGru doAuslGru = new DoAuslGru(GlobalInWui.getInstance());

    private LeserImport.BaseLeser baseLeser;

    public FrSbChangeReaderIdDialog(Frame ownerFrame, String _filePath, LeserImport leserImport) {
        super(ownerFrame, Parameter.getInstance());

        // Both fields must be set before creationEnding runs, because creationEnding calls
        // fillList, which reads them.
        filePath = _filePath;
        leserimport = leserImport;

        currentAttributeList = new AttributeList();

        setTitle(getAppResStr("Leser_mit_geaenderter_ID"));

        currentAttributeList.appendInfoLine(getAppResStr("Es_gibt_Leser_im_Bestand,_bei_denen_sich_die_ID_eventuell_geaendert_hat."));
        currentAttributeList.appendInfoLine(getAppResStr("Schraenken_Sie_diese_ggf._ein_und_entscheiden,_ob_sie_angepasst_werden_sollen."));
        currentAttributeList.appendInfoLine(" ");

        createSelectDeselectButtons();

        creationEnding();

    }

    protected void fillList() {
        setCursor(waitCursor);
        tableModel.removeAll();

        // All loan groups are loaded into a buffer so each listed reader's current group name can
        // be looked up without a query per row.
        doAuslGru.select("*");
        AuslGruBuffer aBuffer = new AuslGruBuffer(doAuslGru);

        try {
            Vector<LeserImport.BaseLeser> leser = leserimport.getBaseLeser(filePath);
            for (LeserImport.BaseLeser baseLeser : leser) {
                // Only readers whose external ID from the file is not found are listed; readers
                // already known by that ID are skipped.
                if (!doLeser.loadByExternalId(baseLeser.externalId)) {
                    // The fallback lookup matches on surname and first name, with or without the
                    // birth date.
                    doLeser.loadByNameWithOrWithoutBirthday(baseLeser.nachName, baseLeser.vorName, baseLeser.gebDat);
                    String auslGruBz = aBuffer.getAuslGruBz(doLeser);
                    // Values follow getColumnHeaders: tick (preset to true), surname, first name,
                    // current group, group from the file, existing ID (column 5), new ID (column
                    // 6).
                    Object[] colObj = {true, doLeser.getText("Nachname"), doLeser.getText("Vorname"),
                            auslGruBz, baseLeser.AusleihGruBz, doLeser.getText("ExternId"), baseLeser.externalId};
                    // Each row is indexed by the reader's identifier.
                    tableModel.addIndexedRow(colObj, doLeser.getIdentifier());
                }
            }
            // The total shown is the number of rows just added, since the table was emptied at the
            // start.
            setMessageToKeep(getAppResStr("Gesamt") + ": " + tableModel.getRowCount(), "acceptRM");
            setCursor(defaultCursor);
        } catch (Exception e) {
        }
    }

    protected void act() {
        int countChanged = 0;
        // Rows whose old ID no longer loads a reader are skipped. Only successful saves count, so
        // the reported number can be smaller than the number of ticked rows.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // column 5 holds the previous reader ID, column 6 the new one
            if (isToApplyRow(i) && doLeser.loadByExternalId((tableModel.getValueAt(i, 5).toString()))) {
                doLeser.setText("ExternId", tableModel.getValueAt(i, 6).toString());
                if (doLeser.save()) {
                    countChanged++;
                }
            }
        }
        setMessageToKeep(countChanged + " " + getAppResStr("Leser_in_der_ID_angepasst"));
        Logger.getInstance().debug(getClass(), countChanged + " reader changed externalID");
    }

    protected String getApplyDescription() {
        return getTranslation("TEXT_USE_ON");
    }

    /**
     * There are seven widths, one per header in getColumnHeaders and in the same order.
     */
    protected int[] getPreferreColumnWidth() {
        return new int[]{55, 200, 150, 90, 90, 70, 70};
    }

    protected String[] getColumnHeaders() {
        String[] headers = {getApplyDescription(), R.getString("Nachname"),
                R.getString("Vorname"), R.getString("Ausleihgruppe"), R.getString("Ausleihgruppen-Korrektur"), R.getString("Bisherige_Leser_ID"), R.getString("Neue_Leser_ID")};
        return headers;
    }

    protected void creationEnding() {
        getContentPane().add(new JScrollPane(currentAttributeList), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(panelBottom, BorderLayout.SOUTH);
        super.creationEnding();
        // The fixed position is used only when the dialog has no stored layout.
        if (!isLaidOut()) {
            setLocation(300, 200);
        }
        fillList();
    }
}

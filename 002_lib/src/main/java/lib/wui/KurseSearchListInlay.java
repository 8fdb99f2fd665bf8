/*
 * Shows courses as a filterable list ordered by short code. Each row is rendered as short
 * code/year group/name from the shared DoKurse list object. The three filter fields feed
 * getWhereCondition. An extra button selects each listed course that has no active deletion
 * hindrance and reports how many were selected.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.HintContainer;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.data.DoKurse;

public class KurseSearchListInlay extends SimpleDataListInlay {
    
    private DoKurse doKurse;
    private MustTextField kursKb;
    private MustTextField jahrgang;
    private MustTextField kursBez;

    public KurseSearchListInlay(AbstractDataListInlay.Owner owner) {
        super(owner);
    }

    
    protected void initCalledBySimpleDataListDetailArea() {
        setTitle(getAppResStr("Kurse"));
        newPanel();

        kursKb = createTextField(getAppResStr("Kuerzel"), 20);
        jahrgang = createTextField(getAppResStr("Jahrgang"), 5);
        kursBez = createTextField(getAppResStr("Bezeichnung"), 20);

        // The button runs markNotUsed on a fresh DoKurse between the general begin and end action
        // calls. It shows a wait cursor meanwhile and then the count as a kept message.
        MustButton ungenHinweis = new MustButton(getAppResStr("Selektiere_ungenutzte"));
        ungenHinweis.setToolTipText(getAppResStr("Selektiere_ungenutzte_TTT"));
        panelButtons.add(ungenHinweis);
        ungenHinweis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	generalActionBeginnung();
            	setCursor(MustDialog.waitCursor);
            	int tatsAnz = markNotUsed(new DoKurse());
                setMessageToKeep("" + tatsAnz + " " + getAppResStr("Eintraege_selektiert"));
                setCursor(MustDialog.defaultCursor);
            	generalActionEnding();
            }
        });

    }
    
    /**
     * Loads each list entry in turn and asks for its active deletion hindrances. A null container
     * or one with zero hints counts as unused, and its position is collected; the others are
     * stored as -1. A second pass copies the non-negative positions into an array of exactly the
     * counted size, which becomes the list selection. For example, with entries 0..3 where only
     * entry 1 has hints, indexes is {0,-1,2,3}, relidx is {0,2,3} and 3 is returned.
     */
    protected int markNotUsed(DoKurse dobj) {
        int[] indexes = new int[centerList.getIdModel().getSize()];
        int aktInd = -1;
        int tatsAnz = 0;
        for (int i=0; i<centerList.getIdModel().getSize(); i++) {
            Identifier li = centerList.getIdentifier(i);
            dobj.load(li);
            HintContainer hc = dobj.getDeletionHindranceNotActive(li);
            if (hc != null  &&  hc.getHintCount() != 0) {
                aktInd++;
                indexes[aktInd] = -1;
            } else {
                aktInd++;
                indexes[aktInd] = i;
                tatsAnz++;
            }
        }
        int[] relidx = new int[tatsAnz];
        aktInd = -1;
        for (int x : indexes) {
            if (x >= 0) {
                aktInd++;
                relidx[aktInd] = x;
            }
        }
        centerList.setSelectedIndices(relidx);
        return tatsAnz;
    }


    protected DataObject createListDataObjects(DataObjectConstructionDetails ddo) {
        // The object is kept in a field so getRowString can read the current row's values from it.
        doKurse = new DoKurse(ddo);
        return doKurse;
    }



    public String getWhereCondition() {
        WhereCondition whereCondition = createWhereCondition();
        // Empty fields add no condition. Short code and year group match as prefixes and the name
        // matches anywhere, so typing Ma gives KursKb 'Ma%' and KursBez '%Ma%'.
        if (kursKb.getText().length() > 0) {
            whereCondition.append("KursKb", kursKb.getText() + "%");
        }
        if (jahrgang.getText().length() > 0) {
            whereCondition.append("Jahrgang", jahrgang.getText() + "%");
        }
        if (kursBez.getText().length() > 0) {
            whereCondition.append("KursBez", "%" + kursBez.getText() + "%");
        }
        return whereCondition.toString();
    }



    public String getOrderByFields() {
        return "KursKb";
    }



    public String getRowString() {
        return doKurse.getText("KursKb")
            + "/" + doKurse.getText("Jahrgang")
            + "/" + doKurse.getText("KursBez");
    }


}

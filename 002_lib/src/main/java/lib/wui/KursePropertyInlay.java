/*
 * Edits one course record in a property dialog with fields for short code, year group, name and
 * subject, each bound to a DoKurse column. The init method builds the fields once. dialogPrepared
 * runs before a showing to lock the year group on update and to set focus. isInputAccepted rejects
 * a new entry whose short code and year group pair already exists.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoKurse;

public class KursePropertyInlay extends DataPropertyAdministrationInlay {
    
    private DataTextField kursKb;
    private DataTextField jahrgang;
    private DataTextField kursBez; 

    public KursePropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
        super(owner);
    }

    protected final void initCalledByDataPropertyAdministrationInlay() {
        setTitle(getAppResStr("Kurse"));
        setMainDataObject(new DoKurse());
        // The duplicate check in isInputAccepted runs its query on this separate DoKurse rather
        // than on the main data object.
        setDuplicateCheckDataObject(new DoKurse());
        // panel
        newPanel();
        kursKb = createTextField(getAppResStr("Kuerzel"), "KursKb");

        jahrgang = createTextField(getAppResStr("Jahrgang"), "Jahrgang");
        jahrgang.setRequired(true);

        kursBez = createTextField(getAppResStr("Bezeichnung"), "KursBez", 40);

        createTextField(getAppResStr("Fach"), "Fach");

        setFrameTitleNew(getAppResStr("Neuer_Kurs"));
        // On update the frame title is taken from the name field.
        setFrameUpdateTitleField(new DataTextField[] {kursBez});

        setUniqueStringIdentifyDataComponent(kursKb);
    }

    public void dialogPrepared() {
        // mode 2: existing entry is being updated
        jahrgang.setEditable(getAdministrationMode() != 2);
        if (getAdministrationMode() == 2) {
            kursBez.requestFocusInWindow();
        } else {
            kursKb.requestFocusInWindow();
        }
    }


    protected boolean isInputAccepted() {
        // Only new entries are checked, because in update mode the year group cannot be edited.
        // For example, adding short code M1 with year group 10 fails when a row with that pair is
        // found. In that case the message is kept and false is returned.
        if (getAdministrationMode() != 2) {
            WhereCondition wCond = new WhereCondition(duplicateCheckDataObject);
            wCond.append(A.KURS_KB, kursKb.getText());
            wCond.append(A.JAHRGANG, jahrgang.getText());
            if (duplicateCheckDataObject.isQueryFindingRecords("select KursKb from Kurse where " + wCond.toString())) {
                setMessageToKeep(getTranslation("TEXT_ENTRY_ALREADY_EXISTING"));
                return false;
            }
        }
        return true;
    }

}

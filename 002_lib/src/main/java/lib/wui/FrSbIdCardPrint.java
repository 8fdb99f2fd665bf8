/*
 * Selects readers by an optional entry date and, in the professional edition, by loan group,
 * optionally gives them sequential zero-padded ID card numbers, and passes their identifiers to
 * IdCardPrintAction for printing. The constructor builds the fields, seeds start number and length
 * from stored parameters, and shows high ids already in use. isInputAccepted checks the date and
 * runs the selection, rejecting would-be numbers that already exist as barcodes and empty results.
 * act repeats the selection, writes numbers, prints and stores the settings. Both use
 * getWhereCondition and getIdText, so filter and padding are the same in check and action.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustLongField;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import lib.actions.IdCardPrintAction;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

public final class FrSbIdCardPrint extends ParameterDialogWithStorage {
    /**
     * Keys of the affected radio panel: E numbers only readers without an AusweisId, A renumbers
     * every selected reader.
     */
    public static final String AFFECTED_EMPTY = "E";
    public static final String AFFECTED_ALL = "A";

    private MustDateField fromDate;
    private HalfDataComboBox auslGru;
    private MustCheckBox sortAuslGru;
    private MustLongField startNbr;
    private MustIntField minLength;
    private MustCheckBox generate;
    private RadioButtonPanel affected;

    /**
     * doLeser runs the selection queries and is locked around them; doLeser2 serves only barcode
     * lookups made while doLeser's query is still open.
     */
    private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
    private DoLeser doLeser2 = new DoLeser(GlobalInWui.getInstance());

    public FrSbIdCardPrint(Frame owner) {
        super(owner, Parameter.getInstance());
        setImageIcon("Print16.gif");
        setTitle(getAppResStr("Ausweise_drucken"));
        newPanel();

        fromDate = createDateField(getAppResStr("Fuer_Leser_erfasst_seit"));
        currentAttributeList.append("(" + getAppResStr("Optionale_Angabe") + ")");

        if (Global.isProfessional()) {
            auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
            sortAuslGru = createCheckBox(Parameter.ID_CARD_SORT_LOAN_GROUP
                    , getAppResStr("Sortierung_nach_Ausleihgruppe"));
        }
        generate = createCheckBox(getAppResStr("Barcode"), getAppResStr("Ausweis-Nummern_zuweisen"));
        generate.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING));
        // Keeps the number fields enabled only while number generation is selected.
        generate.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                generateDependencies();
            }
        });
        affected = new RadioButtonPanel(new String[]{AFFECTED_EMPTY, AFFECTED_ALL}
                , new String[]{getAppResStr("falls_nicht_vorhanden"), getAppResStr("vorhandene_ueberschreiben")});
        currentAttributeList.append(affected);

        startNbr = createLongField(getAppResStr("Beginn_mit_Nummer"));
        minLength = createIntField(getAppResStr("Mindest-Laenge"));
        minLength.setToolTipText(getAppResStr("Veranlasst_fuehrende_Nullen_bis_zur_angegeben_Laenge"));
        minLength.setIntValue(6);
        minLength.setMaxValue(20);

        // Numbering continues after the last number stored by act, e.g. a stored 103 gives a start
        // of 104.
        long lastNumber = Parameter.getInstance().getValueAsInt(Parameter.ID_CARD_LAST_NUMBER);
        startNbr.setLongValue(lastNumber + 1);
        // The stored length replaces the default of 6 set above.
        minLength.setIntValue(Parameter.getInstance().getValueAsInt(Parameter.ID_CARD_LENGTH));

        // show the highest ids already in use, one per distinct length, among the top 10
        int topRows = -1;
        // topRows starts at -1, so ten rows are read before the break. An id is appended only when
        // its length differs from the previous row's, e.g. 000123, 000122, 99 yields "000123, 99";
        // empty ids are skipped but still become last.
        String repeat = "";
        String last = "";
        synchronized (doLeser) {
            doLeser.select("AusweisId", (String) null, "AusweisId desc");
            while (doLeser.nextRow()) {
                topRows++;
                if (topRows > 9) break;
                String acut = doLeser.getText("AusweisId");
                if (acut.length() > 0) {
                    if (acut.length() == last.length()) {
                        //intended
                    } else {
                        if (repeat.length() > 0) {
                             repeat += ", ";
                        }
                        repeat += acut;
                    }
                }
                last = acut;
            }
            if (repeat.length() > 0) {
                 setMessageToKeep(repeat + " = " + getAppResStr("bereits_vergebener_hoher_Wert_fuer_Leser-Ausweise"));
            }
            doLeser.closeQuery();
        }
        // Called once here so the enabled state matches the initial checkbox value.
        generateDependencies();
        creationEnding();
    }

    private void generateDependencies() {
        affected.setEnabled(generate.isSelected());
        startNbr.setEnabled(generate.isSelected());
        minLength.setEnabled(generate.isSelected());
    }

    protected boolean isInputAccepted() {
        if (!fromDate.isContentValid()) {
            fromDate.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Von-Datum_ungueltig"));
            return false;
        }
        String repeat = "";
        // acut replays the numbers act would assign; it advances only for readers without an id,
        // and the barcode lookup runs only in E mode, collecting each would-be number that is
        // already taken.
        long acut = startNbr.getLongValue();
        int rows = 0;

        synchronized (doLeser) {
            doLeser.select("*", getWhereCondition(), "Nachname, Vorname");
            while (doLeser.nextRow()) {
                rows++;
                if (generate.isSelected()) {
                    if (doLeser.getText("AusweisId").length() == 0) {
                        if (AFFECTED_EMPTY.equals(affected.getSelectedKey())
                                && doLeser2.loadByBarcode(getIdText(acut))) {
                            if (repeat.length() > 0) {
                                 repeat += ", ";
                            }
                            repeat += getIdText(acut);
                        }
                        acut++;
                    }
                }
            }
            doLeser.closeQuery();
        }
        // Any collision keeps the dialog open and lists the numbers, e.g. "Doppelt: 000104,
        // 000105".
        if (repeat.length() > 0) {
             setMessageToKeep(getAppResStr("Doppelt") + ": " + repeat);
             return false;
        }
        if (rows == 0) {
            setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
            return false;
        }
        return true;
    }

    protected void act() {
        // Starts one below so the pre-increment gives the first reader exactly the start number;
        // after the loop acut holds the last number assigned, or start minus one if none was.
        long acut = startNbr.getLongValue() - 1;
        Vector idVector = new Vector();
        synchronized (doLeser) {
            // Sorting by group needs a join with AuslGrupp to order by AuslGruBz; it applies only
            // when the combo is not on its special choice, which is also when getWhereCondition
            // adds no group filter.
            if (auslGru != null && !auslGru.isSpecialChoice()
                    && sortAuslGru != null && sortAuslGru.isSelected()) {

                doLeser.setSilentUpdate(true);
                String statement = "select * from Leser left join AuslGrupp on Leser.AuslGruNi = AuslGrupp.AuslGruNi";
                String where = getWhereCondition().toString();
                if (where.length() > 0) statement += " where " + where;
                statement += " order by AuslGruBz, Nachname, Vorname";
                doLeser.openQuery(statement);
            } else {
                doLeser.select("*", getWhereCondition(), "Nachname, Vorname");
            }
            while (doLeser.nextRow()) {
                if (generate.isSelected()) {
                    if (AFFECTED_ALL.equals(affected.getSelectedKey())
                            || doLeser.getText("AusweisId").length() == 0) {
                        doLeser.setText("AusweisId", getIdText(++acut));
                        doLeser.save();
                    }
                }
                // Every selected reader is printed, whether or not it received a new number.
                idVector.add(doLeser.getIdentifier());
            }
            doLeser.closeQuery();
        }
        new IdCardPrintAction(idVector, getFrame()).run();
        Parameter.getInstance().set(Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING
                , generate.isSelected());
        // Length and last number are stored only when numbers were generated, so the next dialog
        // starts after acut.
        if (generate.isSelected()) {
            Parameter.getInstance().set(Parameter.ID_CARD_LENGTH
                , minLength.getIntValue());
            Parameter.getInstance().set(Parameter.ID_CARD_LAST_NUMBER
                , acut);
        }
        super.act();
    }

    /**
     * Builds the filter for check and action: ErfassDat from the optional date, and AuslGruNi when
     * the combo is on its special choice; with neither the condition is empty and act adds no
     * where clause.
     */
    private WhereCondition getWhereCondition() {
        WhereCondition where = new WhereCondition(doLeser);
        if (fromDate.getSqlDate() != null) {
            where.append("ErfassDat >= " + doLeser.getSqlCompareString(
                    fromDate.getSqlDate()));
        }
        if (auslGru != null && auslGru.isSpecialChoice()) {
            where.append("AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier());
        }
        return where;
    }

    /**
     * Left-pads with zeros up to the minimum length, e.g. 42 with length 6 gives 000042; longer
     * values stay unchanged.
     */
    private String getIdText(long val) {
        String ret = Long.toString(val);
        while (ret.length() < minLength.getIntValue()) ret = "0" + ret;
        return ret;
    }

}

/*
 * Collects the options for an inventory list report and builds the InventoryList from them. The
 * SYSTEMID_CONCEPT parameter decides the layout: "K" offers a classification group, any other
 * value offers a signature range and a title or signature sort. The choices of optional columns
 * are stored in Parameter under short keys built by getKey, read back before the base values and
 * written before them. getHTMLOutputThread gathers the selected columns, fills empty upper bounds
 * and calls the InventoryList constructor that fits the layout.
 */
package lib.wui;

import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.util.Vector;

import lib.common.Parameter;
import lib.data.DoKlarSyst;
import lib.report.InventoryList;

public final class FrSbInventoryList extends ReportParameterDialogNew {

    private MustTextField fromRaum;
    private MustTextField toRaum;
    private MustTextField fromSign;
    private MustTextField toSign;
    private MustCheckBox notOnLoanOnly;
    /**
     * Set only when the concept is "K"; fromSign, toSign and sort are set only otherwise, and the
     * null checks below pick the branch from this.
     */
    private CleartextClassification classi;
    private RadioButtonPanel sort;

    /**
     * Pairs an optional column's checkbox with its database column name; the header text is copied
     * from the checkbox when it is built.
     */
    class Selection {
        public MustCheckBox checkBox;
        public String columnHeader;
        public String columnName;

        public Selection(MustCheckBox checkBox, String columnName) {
            this.checkBox = checkBox;
            this.columnHeader = checkBox.getText();
            this.columnName = columnName;
        }
    }

    /**
     * The order here is the order of columns handed to the report.
     */
    private Vector<Selection> columns = new Vector<Selection>();

    private MustCheckBox itemInfo;

    public FrSbInventoryList(Frame ownerFrame) {
        super(ownerFrame, Parameter.getInstance());
        setImageIcon("hypertext16.png");
        setTitle(getAppResStr("Inventurliste"));
        newPanel();
        fromRaum = createTextField(getAppResStr("Von_Raum"), 10);
        currentAttributeList.append(" " + getAppResStr("bis") + " ");
        toRaum = createTextField(10);
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            classi = createCleartextClassification(getAppResStr("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3);
        } else {
            fromSign = createTextField(getAppResStr("Von_Signatur"), 10);
            currentAttributeList.append(" " + getAppResStr("bis") + " ");
            toSign = createTextField(10);
            // Keys "T" and "S" stand for the labels Titel and Signatur; index 0 makes title the
            // default.
            sort = new RadioButtonPanel(new String[]{"T", "S"},
                    new String[]{getAppResStr("Titel"), getAppResStr("Signatur")});
            sort.setSelectedItem(0);
        }
        notOnLoanOnly = createCheckBox(getAppResStr("Einschraenkung"), getAppResStr("keine_ausgeliehene_Medien"));
        currentAttributeList.appendTopic(getAppResStr("Waehlbare_Spalten") + ":");
        columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Signatur")), "Signatur"));
        columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("ISBN")), "ISBN"));
        columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Untertitel")), "UntTitel"));
        columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Band")), "Bandangabe"));
        columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Preis")), "Preis"));
        currentAttributeList.appendInfoLine(" ");
        // Built with the Parameter.INVENTORY_LIST_ITEMS key, whereas the column boxes are stored
        // through getKey.
        itemInfo = createCheckBox(getAppResStr("zusaetzlich"), Parameter.INVENTORY_LIST_ITEMS,
                getAppResStr("Exemplarangaben"));

        // Sorting is offered only in the signature layout.
        if(sort!=null) {
            currentAttributeList.append(getAppResStr("Sortierung"), sort);
        }
        creationEnding();
    }
    
    /**
     * Builds the classification chooser over the data object's chain and adds it with its label to
     * the current attribute list.
     */
    protected CleartextClassification createCleartextClassification(String label,
            SelfChainingDataObject sourceDataObject, String
            visibleColumnName, int depth) {
        CleartextClassification temp;
        temp = new CleartextClassification(sourceDataObject,
                visibleColumnName, depth);
        temp.addTo(currentAttributeList, label);
        return temp;
    }

    // column storage functionality start

    @Override
    protected void loadValues() {
        for (Selection sel : columns) {
            // Each column box starts from its stored boolean, found under the key from getKey.
            sel.checkBox.setEditBeginSelected(Parameter.getInstance().getValueAsBoolean(getKey(sel.columnName)));
        }
        super.loadValues();
    }

    @Override
    protected void saveValues() {
        for (Selection sel : columns) {
            Parameter.getInstance().setValue(getKey(sel.columnName), sel.checkBox.isSelected());
        }
        super.saveValues();
    }

    /**
     * Keeps at most 7 characters of the column name and prefixes "Ilc": "Bandangabe" gives
     * "IlcBandang", "ISBN" gives "IlcISBN"; the five names used here all give distinct keys.
     */
    private String getKey(String columnName) {
        String shortedColumnName = columnName;
        if(shortedColumnName.length()>7) {
            shortedColumnName = shortedColumnName.substring(0,7);
        }
        return "Ilc" + shortedColumnName;
    }

    @Override
    protected boolean isInputAccepted() {
        // Compares as plain strings, so "10" counts as less than "9"; an empty upper bound is
        // always accepted.
        if (toRaum.getText().length() > 0
                && toRaum.getText().compareTo(fromRaum.getText()) < 0) {
            toRaum.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
            return false;
        }
        if (toSign != null) {
            if (toSign.getText().length() > 0
                    && toSign.getText().compareTo(fromSign.getText()) < 0) {
                toSign.requestFocusInWindow();
                setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
                return false;
            }
        }
        return true;
    }

    protected HTMLOutputThread getHTMLOutputThread() {
        Vector<String> columnHeaders = new Vector<String>();
        Vector<String> columnNames = new Vector<String>();
        for (Selection selection : columns) {
            if (selection.checkBox.isSelected()) {
                columnHeaders.add(selection.columnHeader);
                columnNames.add(selection.columnName);
            }
        }

        // An empty upper bound takes the lower value, so from "R1" with an empty to field gives
        // the range R1 to R1; the visible field is changed too.
        if(toRaum.getText().length()==0) {
            toRaum.setText(fromRaum.getText());
        }
        if(toSign!=null) {
            if(toSign.getText().length()==0) {
                toSign.setText(fromSign.getText());
            }
        }
        InventoryList list;
        // The classification layout passes the selected group's internal number in place of a
        // signature range.
        if(classi!=null) {
            list = new InventoryList(GlobalInWui.getInstance(), fromRaum.getText(),
                toRaum.getText(), classi.getSelectedInternalNumber(), notOnLoanOnly.isSelected(),
                    columnHeaders, columnNames, itemInfo.isSelected());
        }
        else {
          list = new InventoryList(GlobalInWui.getInstance(),
            fromRaum.getText(), toRaum.getText(), fromSign.getText(),
            toSign.getText(), notOnLoanOnly.isSelected(), columnHeaders, columnNames, itemInfo.isSelected());
        }
        if (sort != null) {
          // Passes "T" or "S" from the radio panel.
          list.set(sort.getSelectedKey());
        }
        return list;
    }
}

/*
 * Lists invoices with their reader, amount, next dunning level and last dunning date, and writes
 * dunning letters for the rows the user selects. refreshTable fills the table from a grouped
 * invoice query, filtered by the loan-group and reader-group choices. act first validates the
 * three template links through isInputAccepted. It then has actOnWord store a dunning row for each
 * selected invoice and build a Word document from the template for that level. Finally it calls
 * super.act and saves the output choice. maxLevel, doRechnung and doRechMahn are shared by the
 * table refresh and the writing step.
 */
package lib.wui;

import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.ParamTemplateLink;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.Frame;
import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

import lib.common.DunningWriter;
import lib.common.Global;
import lib.common.InvoiceWriter;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoRechMahn;
import lib.data.DoRechnung;
import lib.data.DunningData;
import lib.data.InvoiceBuffer;

public final class FrSbInvoiceDunning extends InvoiceActionDialog {

    /**
     * Set to 3 in initialize. It caps both the level shown in the table and the level for which a
     * new dunning row is stored.
     */
    private int maxLevel;

    private OutputChooserWordOnly output;

    /**
     * Holds one link per dunning level in the order they were added, so level n sits at index n-1;
     * getTemplatePath depends on this order.
     */
    private Vector<ParamTemplateLink> templateLinks = new Vector<ParamTemplateLink>();

    private DoRechnung doRechnung;

    private DoRechMahn doRechMahn;

    private InvoiceWriter InvoiceWriter;

    public FrSbInvoiceDunning(Frame ownerFrame) {
        super(ownerFrame);
        setImageIcon("Print16.gif");
        setTitle(getAppResStr("Mahnung_nach_Rechnung"));

        output = new OutputChooserWordOnly();
        currentAttributeList.append(getAppResStr("Ausgabe"), output);

        currentAttributeList.appendTopic(getAppResStr("Dokumentvorlage") + ":");
        // These calls must stay in ascending order because each link's position in templateLinks
        // fixes the level it serves.
        addTemplateLink(1, Parameter.INVOICE_DUNNING_TEMPLATE_PATH_1);
        addTemplateLink(2, Parameter.INVOICE_DUNNING_TEMPLATE_PATH_2);
        addTemplateLink(3, Parameter.INVOICE_DUNNING_TEMPLATE_PATH_3);

        // Columns 2 and 7 hold the invoice date and the last dunning date, and column 5 holds the
        // group sum, matching the row array built in refreshTable.
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultDateCellRenderer());
        table.getColumnModel().getColumn(5).setCellRenderer(new DefaultPriceCellRenderer());
        table.getColumnModel().getColumn(7).setCellRenderer(new DefaultDateCellRenderer());

        creationEnding();
    }

    /**
     * Registers the link as a parameter component, shows it labelled with its level, and appends
     * it to templateLinks so its index equals level-1.
     */
    private void addTemplateLink(int level, ParameterStore.Entry parmEntry) {
        ParamTemplateLink newTemplateLink = new ParamTemplateLink(ownerFrame, GlobalInWui.getInstance(),
                parameterStore, parmEntry);
        paramComp.add(newTemplateLink);
        newTemplateLink.setToolTipText(getAppResStr("Dokumentvorlage_fuer_Mahnstufe") + " " + level);
        newTemplateLink.addTo(currentAttributeList, getAppResStr("Mahnstufe") + " " + level);
        templateLinks.add(newTemplateLink);
    }

    protected void initialize() {
        maxLevel = 3;
        register(doRechnung = new DoRechnung());
        register(doRechMahn = new DoRechMahn());
        register(doLeser = new DoLeser(GlobalInWui.getInstance()));
        register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
        buffer.reload();
    }

    protected int[] getPreferreColumnWidth() {
        return new int[] { 20, 30, 30, 100, 100, 40, 40 };
    }

    protected String[] getColumnHeaders() {
        return new String[] { getAppResStr("Verw."), getAppResStr("Re.-Nr."), getAppResStr("Datum"),
                getAppResStr("Nachname"), getAppResStr("Vorname"), getAppResStr("Betrag"),
                getAppResStr("Mahnstufe"), getAppResStr("Gemahnt") };
    }

    /**
     * Builds one row per invoice number. Example: stored level 1 and last dunning 20 days ago
     * gives level 2 and due=true. Dunned today gives diffDays 0, so the level is unchanged and the
     * row is not due. At level 3 the level stays 3 and the row is never preselected.
     */
    protected void refreshTable() {
        tableModel.removeAll();
        Date today = new Date(System.currentTimeMillis());
        synchronized (doRechnung) {
            doRechnung.selectForGroup("RechnNr");
            while (doRechnung.nextGroup()) {
                doLeser.load(doRechnung.getInt(A.LESER_NI));
                Date gemahnt = null;
                // gemahnt stays null when the invoice has no dunning row; the table then shows an
                // empty last-dunning cell.
                if (doRechMahn.loadLast(doRechnung.getInt(A.RECHN_NR))) gemahnt = doRechMahn.getDate(A.MAHNDATUM);
                if (isToApply(doLeser)) {
                    int dunningLevel = doRechMahn.getDunningLevel(doRechnung.getInt(A.RECHN_NR));
                    boolean due = false;
                    Date compareDate = null;
                    if (doRechMahn.loadLast(doRechnung.getInt(A.RECHN_NR))) {
                        compareDate = doRechMahn.getDate(A.MAHNDATUM);
                    } else {
                        // Without an earlier dunning, the waiting period is counted from the
                        // invoice date.
                        compareDate = doRechnung.getDate("RechDatum");
                    }
                    int diffDays = MustCalendar.getDiffDays(compareDate, today);
                    if (diffDays != 0) {
                        // The level shown is the one the next dunning would get, so it is raised
                        // only below the cap; the 14-day rule only preselects the row.
                        if (dunningLevel < maxLevel) {
                            dunningLevel++;
                            due = diffDays > 14;
                        }
                    }
                    // The first cell is the preselection flag, and the row identifier is the
                    // invoice number that actOnWord reads back.
                    tableModel.addIndexedRow(new Object[] { due, doRechnung.getInt(A.RECHN_NR),
                            doRechnung.getDate("RechDatum"), doLeser.getText("Nachname"), doLeser.getText("Vorname"),
                            doRechnung.getGroupSum(), dunningLevel, gemahnt }, new Identifier(doRechnung
                            .getInt("RechnNr")));
                }
            }
            doRechnung.closeQuery();
        }
    }

    /**
     * Rejects the reader only when a specific loan group or reader group is chosen and the
     * reader's id differs; with neither chosen every reader passes.
     */
    protected boolean isToApply(DoLeser doLeser) {
        if (auslGru.isSpecialChoice()) {
            if (doLeser.getInt("AuslGruNi") != auslGru.getSelectedIdentifier().getIntIdentifier()) return false;
        }
        if (leserGru.isSpecialChoice()) {
            if (doLeser.getInt("LeserGruNi") != leserGru.getSelectedIdentifier().getIntIdentifier()) return false;
        }
        return true;
    }

    /**
     * Stops at the first template link that rejects its input; that link's message is kept for
     * display and the base check is not reached.
     */
    protected boolean isInputAccepted() {
        Iterator iterator = templateLinks.iterator();
        while (iterator.hasNext()) {
            TemplateLink templateLink = (TemplateLink) iterator.next();
            if (!templateLink.isInputAccepted(new MessageReceiver() {
                public void receive(String message) {
                    setMessageToKeep(message);
                }
            })) return false;
        }
        return super.isInputAccepted();
    }

    /**
     * The letters and dunning rows are produced before the base action runs; the output choice is
     * saved last.
     */
    protected void act() {
        actOnWord();
        super.act();
        output.saveSelection();
    }

    private void actOnWord() {
        Date today = new Date(System.currentTimeMillis());
        // Word printing uses batch processing and prints each document right after it is prepared;
        // otherwise documents open interactively.
        boolean batch = output.isWordPrinting();
        DunningWriter dunningWriter = new DunningWriter();
        try {
            AbstractWordProcessing wp = null;
            if (batch) {
                wp = new BatchWordProcessing();
            } else {
                wp = new InteractiveWordProcessing();
            }
            wp.setNoteNotMatchingBookmarks(false);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (isToApplyRow(i)) {
                    DunningData data = new DunningData(getInvoiceDataByInvoiceNbr(tableModel.getIdentifier(i)
                            .getIntIdentifier()));
                    // The invoice's row is read by its number; load would read by the item number.
                    WhereConditionForPrepStmts byInvoiceNbr = new WhereConditionForPrepStmts(doRechnung);
                    byInvoiceNbr.append(A.RECHN_NR, data.invoiceNbr);
                    // Positions doRechnung on the invoice row so that moveCorr below copies its
                    // fields into the new dunning row.
                    doRechnung.select(byInvoiceNbr);
                    doRechnung.nextRow();
                    doRechnung.closeQuery();
                    // Example: stored level 0 becomes 1 and a row is saved. Stored 2 becomes 3 and
                    // a row is saved. Stored 3 becomes 4, which exceeds the cap, so nothing is
                    // saved and the letter uses level 3. A repeat on the same day keeps the stored
                    // level and adds no row.
                    data.dunningLevel = 1;
                    Date lastDunning = null;
                    if (doRechMahn.loadLast(data.invoiceNbr)) lastDunning = doRechMahn.getDate(A.MAHNDATUM);
                    if (lastDunning != null && MustCalendar.getDiffDays(lastDunning, today) == 0) {
                        Logger.getInstance().debug(getClass(), "repeated dunning at same day");
                        data.dunningLevel = doRechMahn.getDunningLevel(data.invoiceNbr);
                    } else {
                        data.dunningLevel += doRechMahn.getDunningLevel(data.invoiceNbr);
                        if (data.dunningLevel <= maxLevel) {
                            doRechMahn.newRow();
                            DataUtil.moveCorr(doRechnung, doRechMahn);
                            doRechMahn.setDate(A.MAHNDATUM, today);
                            // The configured charge is scaled by 0.01, so a setting of 250 stores
                            // 2.5.
                            doRechMahn.setDouble(A.MAHNGEBUEHR, Parameter.getInstance().getInvoiceDunningCharge(
                                    data.dunningLevel) * 0.01);
                            doRechMahn.save();
                        } else {
                            Logger.getInstance().debug(getClass(), "maximum dunning level reached");
                            data.dunningLevel = maxLevel;
                        }
                    }
                    data.dunningDate = today;
                    dunningWriter.prepareDocument(data, wp, getTemplatePath(data.dunningLevel));
                    if (batch) wp.printAndForget();
                }
            }
            // Runs once after the loop, for all documents prepared for the selected rows.
            wp.exec();
        } catch (Exception e) {
            StandardDialog.presentText(ownerFrame, new String[] { getAppResStr("Senden_nicht_moeglich"), e.getMessage() },
                    "Warning");
            Logger.getInstance().error(getClass(), e);
        }
    }

    /**
     * Levels above the number of links fall back to the last link; level n otherwise uses the link
     * at index n-1.
     */
    private String getTemplatePath(int level) {
        if (level > templateLinks.size()) level = templateLinks.size();
        return ((ParamTemplateLink) templateLinks.elementAt(level - 1)).getTemplatePath();
    }
}

/*
 * Dialog for printing invoices again. initialize loads a count and sum for the status message and
 * reloads the buffer. refreshTable shows one row per invoice number, filtered by the selected loan
 * and reader groups. act sends each ticked invoice through batch or interactive word processing,
 * choosing one of four template links, each seeded from Parameter, from the invoice's first media
 * entry. After a run without errors the sale, damage and due template paths are written back to
 * Parameter.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.Frame;
import java.io.File;

import lib.common.Global;
import lib.common.InvoiceWriter;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoLeser;
import lib.data.DoRechnung;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;

public final class FrSbInvoiceRepetition extends InvoiceActionDialog {
    private OutputChooserWordOnly output;
    private TemplateLink templateLinkDue;
    private TemplateLink templateLinkSale;
    private TemplateLink templateLinkStandardPosten;
    private TemplateLink templateLinkBeschaed;

    private DoRechnung doRechnung;
    private InvoiceWriter InvoiceWriter;

    public FrSbInvoiceRepetition(Frame ownerFrame) {
        super(ownerFrame);
        setImageIcon("Print16.gif");
        setTitle(getAppResStr("Rechnungswiederholung"));
                
        output = new OutputChooserWordOnly();
        // The output chooser comes first, then a "Vorlage" topic heading followed by the four
        // template rows in this order.
        currentAttributeList.append(getAppResStr("Ausgabe"), output);
        currentAttributeList.appendTopic(getAppResStr("Vorlage") + ":");
        templateLinkDue = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
        templateLinkDue.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathDue());
        templateLinkDue.addTo(currentAttributeList, getAppResStr("Rechnung_nach_Mahnung"));
        templateLinkSale = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
        templateLinkSale.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathSale());
        templateLinkSale.addTo(currentAttributeList, getAppResStr("Rechnung_nach_Kauf"));
        templateLinkStandardPosten = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
        templateLinkStandardPosten.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathStandardPosten());
        templateLinkStandardPosten.addTo(currentAttributeList, getAppResStr("Standardposten"));
        templateLinkBeschaed = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
        templateLinkBeschaed.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathBeschaed());
        templateLinkBeschaed.addTo(currentAttributeList, getAppResStr("Beschaedigung"));
        
        // Column indices 2 and 6 are the "Datum" and "Betrag" columns in getColumnHeaders.
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultDateCellRenderer());
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultPriceCellRenderer());
        creationEnding();
    }

    protected void initialize() {
        register(doRechnung = new DoRechnung());
        register(doLeser = new DoLeser(GlobalInWui.getInstance()));
        register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
        DoRechnung.Cumulation cumulation = doRechnung.getAll();
        // The count and sum from getAll are joined into a message that stays on the dialog, with
        // the sum formatted by the shared decimalFieldFormat.
        setMessageToKeep("" + cumulation.amount + " " + R.getString("offene_Rechnungen,_Gesamtbetrag")
                + " " + GlobalInWuicStd.getInstanceStd().decimalFieldFormat.format(cumulation.sum));        
        buffer.reload();
    }
    
    protected int[] getPreferreColumnWidth() {
        return new int[] {20, 30, 30, 100, 100, 40, 40};
    }
    
    protected String[] getColumnHeaders() {
        return new String[] {getAppResStr("Verw."),
                getAppResStr("Re.-Nr."), getAppResStr("Datum"), getAppResStr("Nachname"),
                getAppResStr("Vorname"), getAppResStr("Medien"), getAppResStr("Betrag")};
    }

    protected void refreshTable() {
        tableModel.removeAll();
        // Locking doRechnung keeps the grouped query, its iteration and closeQuery together
        // against other code that locks the same object.
        synchronized (doRechnung) {
            // Grouping by RechnNr makes each nextGroup pass one invoice, so getGroupItemCount and
            // getGroupSum give that invoice's media count and total.
            doRechnung.selectForGroup("RechnNr");
            while (doRechnung.nextGroup()) {
                // The reader is loaded for each invoice so that the filter and the name columns
                // refer to that invoice's reader.
                doLeser.load(doRechnung.getInt("LeserNi"));
                if (isToApply(doLeser) == true) {
                    // Rows start unticked, and the invoice number is stored as the row identifier,
                    // which actOnWord uses to fetch the InvoiceData.
                    tableModel.addIndexedRow(
                            new Object[] {false,
                                    Integer.valueOf(doRechnung.getInt("RechnNr")),
                                    doRechnung.getDate("RechDatum"),
                                    doLeser.getText("Nachname"), doLeser.getText("Vorname"), 
                                    Integer.valueOf(doRechnung.getGroupItemCount()),
                                    Double.valueOf(doRechnung.getGroupSum()) },
                            new Identifier(doRechnung.getInt("RechnNr")));
                }
            }
            doRechnung.closeQuery();
        }
    }
    
    /**
     * A special choice means a specific group is selected, and the reader must then match it. If
     * neither combo box has a special choice, every reader passes.
     */
    protected boolean isToApply(DoLeser doLeser) {
        if (auslGru.isSpecialChoice()) {
            if (doLeser.getInt("AuslGruNi") !=
                    auslGru.getSelectedIdentifier().getIntIdentifier()) return false;
        }
        if (leserGru.isSpecialChoice()) {
            if (doLeser.getInt("LeserGruNi") !=
                    leserGru.getSelectedIdentifier().getIntIdentifier()) return false;
        }
        return true;    
    }

    protected boolean isInputAccepted() {
        // The due template is checked here. If it is refused, its message is kept on the dialog
        // and the base check is not reached.
        if (templateLinkDue.isInputAccepted(
                new MessageReceiver() {
                    public void receive(String message) {
                        setMessageToKeep(message);
                    }
                }) == false) return false;
        return super.isInputAccepted();
    }

    protected void act() {
        // Documents are produced before the base act runs. The output choice is saved afterwards
        // even if printing failed, because actOnWord catches its own exceptions.
        actOnWord();
        super.act();
        output.saveSelection();
    }
    
    private void actOnWord() {
        // Word printing selects batch mode, where each prepared document is printed with
        // printAndForget; otherwise interactive processing is used.
        boolean batch = output.isWordPrinting();
        InvoiceWriter invoiceWriter = new InvoiceWriter();
        try {
            AbstractWordProcessing wp = null;
            if (batch)
                wp = new BatchWordProcessing();
            else
                wp = new InteractiveWordProcessing();
            // Bookmarks that do not match the template are not reported.
            wp.setNoteNotMatchingBookmarks(false);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (isToApplyRow(i)) {
                    InvoiceData data = getInvoiceDataByInvoiceNbr(
                            tableModel.getIdentifier(i).getIntIdentifier());
                    String templatePath;
                    // Only the first media entry decides the template: a damage number above 0
                    // comes first, then a catalog number above 0 (sale), then a non-null posten
                    // code, and otherwise the due template. For example, beschaedNi 0 and
                    // katalogNi 12 give the sale template. An empty media vector makes
                    // firstElement throw, which ends up in the catch below.
                    if (data.mediaVector.firstElement().beschaedNi > 0) {
                        templatePath = templateLinkBeschaed.getTemplatePath();
                    } else
                    if (data.mediaVector.firstElement().katalogNi > 0) {
                        templatePath = templateLinkSale.getTemplatePath();
                    } else
                    if (data.mediaVector.firstElement().postenKb != null) {
                        templatePath = templateLinkStandardPosten.getTemplatePath();
                    } else {
                        templatePath = templateLinkDue.getTemplatePath();
                    }
                    invoiceWriter.prepareDocument(data, wp, templatePath);
                    if (batch) wp.printAndForget();
                    // The optional Beleg2.dot and Beleg3.dot documents are looked up in the folder
                    // of the due template, whichever template was used for the main document.
                    File file = new File(templateLinkDue.getTemplatePath());
                    String folder = file.getParent();
                    if (new File(file.getParent(), "Beleg2.dot").exists()) {
                        invoiceWriter.prepareDocument(data, wp,
                                folder + File.separatorChar + "Beleg2.dot");
                    }
                    // In batch mode printAndForget is called three times per invoice, once after
                    // each step, whether or not the optional copy was prepared.
                    if (batch) wp.printAndForget();
                    if (new File(file.getParent(), "Beleg3.dot").exists()) {
                        invoiceWriter.prepareDocument(data, wp,
                                folder + File.separatorChar + "Beleg3.dot");
                    }
                    if (batch) wp.printAndForget();
                }
            }
            // exec runs once, after all selected invoices have been added.
            wp.exec();
            Parameter.getInstance().setInvoiceTemplatePathSale(templateLinkSale.getTemplatePath());
            Parameter.getInstance().setInvoiceTemplatePathBeschaed(templateLinkBeschaed.getTemplatePath());
            Parameter.getInstance().setInvoiceTemplatePathDue(templateLinkDue.getTemplatePath());
        } catch (Exception e) {
            StandardDialog.presentText(ownerFrame, new String[] {getAppResStr("Senden_nicht_moeglich"), e.getMessage()}, "Warning");
            Logger.getInstance().error(getClass(), e);
        }
    }
    
}

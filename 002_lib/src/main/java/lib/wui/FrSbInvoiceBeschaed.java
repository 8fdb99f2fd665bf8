/*
 * Invoice dialog for one reader's damage records. refreshTable lists the records still to be
 * invoiced, loading each one's medium and catalog entry through the shared doMedien and doKata and
 * showing a price that depends on the depreciation years. appendFromTable copies a chosen record
 * into the letter data. afterExecution marks those records as invoiced unless the run was ignored,
 * and stores the template path.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DefaultPriceCellRenderer;

import java.awt.Frame;

import lib.common.Parameter;
import lib.data.A;
import lib.data.DoBeschaed;
import lib.data.LetterData;

public class FrSbInvoiceBeschaed extends ReaderSingleInvoiceDialog  {

    /**
     * Read once when the dialog is built; later changes to the parameter apply only to new
     * dialogs.
     */
    private int abschrJahre = Parameter.getInstance().getValueAsInt(Parameter.DEPRICATION_YEARS);
    private DoBeschaed doBeschaed;

    public FrSbInvoiceBeschaed(Frame ownerFrame) {
        super(ownerFrame);
        // Column 4 is the amount column.
        table.getColumnModel().getColumn(4).setCellRenderer(new DefaultPriceCellRenderer());
        templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathBeschaed());
        creationEnding();
    }

    @Override
    protected int[] getPreferreColumnWidth() {
        return new int[] {40, 250, 80, 70, 70};
    }

    @Override
    protected String[] getColumnHeaders() {
        return new String[] {getAppResStr("Verw."),
            getAppResStr("Titel"),
            getAppResStr("Beschaedigung"),
            getAppResStr("Hochstufung"),
            getAppResStr("Betrag")
        };
    }

    @Override
    protected void refreshTable() {
        tableModel.removeAll();
        // Created on first refresh and then reused by the other overrides, which expect it to
        // exist.
        if (doBeschaed == null) {
            doBeschaed = new DoBeschaed(GlobalInWui.getInstance());
        }
        synchronized(doBeschaed) {
            // Each row loads its medium and then that medium's catalog entry, whose short title
            // and price the row shows.
            doBeschaed.select(doBeschaed.getWhereConditionInvoicesToPrint(doLeser.getIdentifyValueInt()));
            while(doBeschaed.nextRow()) {
                doMedien.load(doBeschaed.getInt(A.MEDIEN_NI));
                doKata.load(doMedien.getInt(A.KATALOG_NI), "RAKkurz, NormPreis");
                // The first column starts checked, so every listed record is selected by default;
                // the record's identifier is kept with the row.
                tableModel.addIndexedRow(new Object[]{Boolean.valueOf(true), doKata.getText("RAKkurz"),
                    doBeschaed.getText("BeschaedBz"), doBeschaed.getInt("Hochstuf"),
                    doBeschaed.getPrice(doMedien, doKata, abschrJahre)},doBeschaed.getIdentifier());
            }
            doBeschaed.closeQuery();
        }
    }

    @Override
    protected void appendFromTable(LetterData.Media media, int colIndex) {
        // The row's stored identifier finds the damage record again, and the chain medium to
        // catalog is then reloaded.
        media.beschaedNi = tableModel.getIdentifier(colIndex).getIntIdentifier();
        doBeschaed.load(media.beschaedNi);
        doMedien.load(doBeschaed.getInt(A.MEDIEN_NI));
        doKata.load(doMedien.getInt(A.KATALOG_NI), "NormPreis");
        media.katalogNi = doKata.getIdentifyValueInt();
        // All three price fields take the catalog NormPreis, not the depreciated amount shown in
        // the table.
        media.catalogPrice = doKata.getDouble("NormPreis");
        media.originalPrice = doKata.getDouble("NormPreis");
        media.price = doKata.getDouble("NormPreis");
    }

    @Override
    protected void loadRegarded(Identifier identifier) {
        doBeschaed.load(identifier);
        doMedien.load(doBeschaed.getInt(A.MEDIEN_NI));
        doKata.load(doMedien.getInt(A.KATALOG_NI));
    }

    @Override
    protected void afterExecution() {
        if (!data.ignore) {
            for (LetterData.Media media:data.mediaVector) {
                doBeschaed.load(media.beschaedNi);
                // RechnErf set to true marks the record as invoiced.
                doBeschaed.setBoolean("RechnErf", true);
                doBeschaed.save();
            }
        }
        // Stored even when the run was ignored.
        Parameter.getInstance().setInvoiceTemplatePathBeschaed(templateLink.getTemplatePath());
    }
}

/*
 * Invoice dialog for one reader's due items that only sets date renderers on columns 3 and 5 and
 * presets its own template path; afterExecution stores that path again for later runs.
 */
package lib.wui;

import de.lorvatra.wuic.DefaultDateCellRenderer;

import java.awt.Frame;

import lib.common.Parameter;

public class FrSbInvoiceDue extends ReaderSingleInvoiceDialog  {

    public FrSbInvoiceDue(Frame ownerFrame) {
        super(ownerFrame);
        table.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer());
        table.getColumnModel().getColumn(5).setCellRenderer(new DefaultDateCellRenderer());
        templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathDue());
        creationEnding();
    }

    @Override
    protected void afterExecution() {
        Parameter.getInstance().setInvoiceTemplatePathDue(templateLink.getTemplatePath());
    }
}

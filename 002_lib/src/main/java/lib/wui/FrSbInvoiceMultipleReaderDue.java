/*
 * Creates invoices for readers whose media are overdue after reminders, using the buffer filled by
 * InvoiceBuffer.load. Each row shows the reader's titled name, media count, earliest due date,
 * days since that date and the reminder date. After execution the chosen template path is stored
 * as the default for the next run.
 */
package lib.wui;

import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.DefaultDateCellRenderer;

import java.awt.Frame;
import java.sql.Date;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoLeser;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;

public class FrSbInvoiceMultipleReaderDue extends InvoiceCreatingDialog {

    public FrSbInvoiceMultipleReaderDue(Frame ownerFrame) {
        super(ownerFrame);
        setImageIcon("Print16.gif");
        setTitle(getAppResStr("Rechnung_nach_Mahnung"));
        // Columns 3 and 5 are the earliest due date and the reminder date.
        table.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer());
        table.getColumnModel().getColumn(5).setCellRenderer(new DefaultDateCellRenderer());

        templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathDue());

        creationEnding();
    }

    protected int[] getPreferreColumnWidth() {
        return new int[] { 55, 250, 50, 80, 50, 80 };
    }

    protected void initialize() {
        register(buffer = new InvoiceBuffer(Global.getInstance().getConnection()));
        buffer.load();
        register(doLeser = new DoLeser(GlobalInWui.getInstance()));
    }

    protected String[] getColumnHeaders() {
        return new String[] { getAppResStr("Senden"), getAppResStr("Leser"), getAppResStr("Medien"), getAppResStr("Faellig"),
                getAppResStr("Tage"), getAppResStr("Gemahnt") };
    }

    /**
     * earliestDueDate and reminderDate are inherited fields read as currently set. The day count
     * runs from the earliest due date to today, so media due 10 days ago give 10.
     */
    protected Object[] getRowObjects(InvoiceData data) {
        return new Object[] { !data.ignore, doLeser.getTitledFullName(), data.mediaVector.size(), earliestDueDate,
                MustCalendar.getDiffDays(earliestDueDate, new Date(System.currentTimeMillis())), reminderDate };
    }

    protected void afterExecution() {
        Parameter.getInstance().setInvoiceTemplatePathDue(templateLink.getTemplatePath());
    }
}

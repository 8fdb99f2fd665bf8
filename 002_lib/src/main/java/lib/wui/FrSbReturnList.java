/*
 * Parameter dialog that prints a return list grouped by loan group. The user picks a loan group,
 * an optional year and a return date, and the thread specification builds an
 * AccountPrintingA4ToReturn from them when the batch starts. isInputAccepted always accepts and
 * act does nothing, so all the work runs in that thread.
 */
package lib.wui;

import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lib.common.AccountPrintingA4ToReturn;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAuslGru;

public final class FrSbReturnList extends ParameterDialog {

  private HalfDataComboBox auslGru;
  private MustTextField jahrgang;
  private MustDateField returnDate;
  private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");

  public FrSbReturnList(Frame ownerFrame) {
    super(ownerFrame);
    setImageIcon("Print16.gif");
    setTitle(getAppResStr("Rueckgabe-Liste"));
      newPanel();
    currentAttributeList.appendInfoLine(getAppResStr("Direktdruck,_nach_Ausleihgruppe_gruppiert"));
    auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
    optional();
    jahrgang = createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength());
    optional();
    returnDate = createDateField(getAppResStr("Rueckgabe"));
    // A positive school-year-end setting makes its end date the default return date; otherwise
    // today's date is used.
    if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) {
      returnDate.setDate(Global.getInstance().getSchuljahresEndeDatum());
    } else {
      returnDate.setTodayValue();
    }
    setThreadSpecification(new ThreadSpecification() {
      @Override
      public String getTitle() {
        return getAppResStr("Rueckgabe-Liste");
      }

      @Override
      public InterruptibleBatchThread createThread() {
        // The field values are read when the thread is created, so edits made after the dialog
        // opens still apply.
        return new AccountPrintingA4ToReturn(GlobalInWui.getInstance(),
                GlobalInWui.getInstance(), returnDate.getSqlDate(),
                jahrgang.getText(),
                auslGru.getSelectedIdentifier().getIntIdentifier());
      }
    });
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    return true;
  }

  protected void act() {
  }

}

/*
 * Dialog that emails overdue reminders for the table rows the user marks, using the mail route
 * picked in MailChooser. On act the selection becomes each record's ignore flag, and SlowMail then
 * sends in a background thread whose controller frame shows status. A successful run presents the
 * report in the browser. The mail choice is loaded on construction and saved with the other
 * values.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.util.Iterator;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.SlowMail;
import lib.data.ReminderData;

public final class FrSbSlowMail extends ReminderActionDialog
{
  private MailChooser mailChooser;

  public FrSbSlowMail(Frame ownerFrame, DesktopExtendedSessionResources esr)
  {
    super(ownerFrame, esr);
    setIconImages(new String[] { "overduemail.png", "overduemail16.png" }, GlobalInWui.getInstance());
    setTitle(getAppResStr("Saeumnismails_versenden"));

    createColumnChoice();

    mailChooser = new MailChooser();
    // The stored mail route is loaded as soon as the chooser exists.
    mailChooser.loadSelection();

    currentAttributeList.append(getAppResStr("Email-Versand"), mailChooser);

    table.getColumnModel().getColumn(4).setCellRenderer(new DefaultDateCellRenderer());

    creationEnding();
  }

  @Override
  protected void act()
  {
    // Every record starts out ignored, so records without a table row are never mailed.
    Iterator<ReminderData> iterator = buffer.data.iterator();
    while (iterator.hasNext())
    {
      ReminderData data = iterator.next();
      data.ignore = true;
    }
    for (int i = 0; i < tableModel.getRowCount(); i++)
    {
      ReminderData data = getReminderData(tableModel.getIdentifier(i));
      // Here a listed record is ignored exactly when its row is not applied.
      data.ignore = ! isToApplyRow(i);
    }

    GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Saeumnismails"));
    // SlowMail receives the thread, and its status goes to the thread's controller frame.
    final SlowMail slowMail = new SlowMail(GlobalInWui.getInstance(), thread);
    slowMail.setStatusInfoPresenter(thread.getThreadControllerFrame());
    CoreRunnable runnable = new CoreRunnable()
    {
      public void runCore(DataObjectConstructionDetails docd) throws Exception
      {
        // Runs on the worker thread; applicability becomes ignore flags just before sending.
        setIgnoranceFromApplicability();
        try
        {
          slowMail.proceed(
              docd,
              mailChooser.getSelectedKey(),
              buffer,
              printSignature.isSelected(),
              printLabel.isSelected(),
              printDate.isSelected(),
              printPrice.isSelected(),
              Global.getPerpustakaanUserDataDir());
        }
        catch (Exception e1)
        {
          // Exceptions from proceed are shown and logged here instead of leaving runCore.
          StandardDialog.presentText(ownerFrame, new String[] { getAppResStr("Senden_nicht_moeglich"), e1.getMessage() }, "Warning");
          Logger.getInstance().error(getClass(), e1);
        }
      }
    };
    thread.addThreadDoneListener(new ThreadDoneListener()
    {
      public void threadDone(ThreadDoneEvent e)
      {
        // The report is presented only when the thread reports success.
        if (e.wasSuccessful())
        {
          slowMail.getReport().presentInBrowser();
        }
      }
    });
    thread.start(runnable);

    // The parent's act runs right after the thread starts, while sending may still be in progress.
    super.act();
  }

  @Override
  protected void saveValues()
  {
    super.saveValues();
    // Persists the mail route alongside the parent's values.
    mailChooser.saveSelection();
  }
}

/*
 * Base dialog that lists readers with media due for a reminder. initialize may refresh return
 * dates, then loads a ReminderBuffer for the preview window and creates the reader and loan-group
 * objects. refreshTable turns each applicable buffer entry into a row keyed by reader number and
 * dunning level, and getReminderData maps that key back to the entry. The tooltips, widths,
 * headers and row values each gain two dunning columns when isToListDunningLevel holds, so these
 * four must stay in the same column order.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.Frame;
import java.sql.Date;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public abstract class ReminderActionDialog extends ReaderActionDialog {

   protected DesktopExtendedSessionResources esr;
   protected MustCheckBox printSignature, printLabel, printDate, printPrice;
   /**
    * Holds one ReminderData per listed entry for the preview window last loaded; refreshTable and
    * getReminderData both read it.
    */
   protected ReminderBuffer buffer;

   public ReminderActionDialog(Frame ownerFrame, DesktopExtendedSessionResources esr) {
      super(ownerFrame);
      this.esr = esr;

      // The tooltip order must match getColumnHeaders: send flag, loan group, reader, count, due
      // date and days, then level and last reminder when dunning columns are on.
      Vector<String> columnToolTipText = new Vector<String>();
      columnToolTipText.add(R.getString("In_diese_Aktion_einschliessen"));
      columnToolTipText.add(R.getString("Ausleihgruppe"));
      columnToolTipText.add(R.getString("Leser"));
      columnToolTipText.add(R.getString("Anzahl_anzumahnender_Medien"));
      columnToolTipText.add(R.getString("Rueckgabe-Faelligkeit_der_Medien"));
      columnToolTipText.add(R.getString("Anzahl_der_Tage_von_der_Faelligkeit_bis_heute"));
      if (isToListDunningLevel()) {
         columnToolTipText.add(R.getString("Mahnstufe"));
         columnToolTipText.add(R.getString("zuletzt_gemahnt"));
      }
      table.setColumnToolTipText(columnToolTipText);

   }

   protected void initialize() {
      // With dynamic return dates, the dates are refreshed before the buffer loads so it sees
      // current due dates; only a positive count is reported.
      if (Global.getInstance().getDataManager().isDynamicReturnDateComputing()) {
         int actualized = Global.getInstance().getDataManager().actualizeReturnDate(GlobalInWui.getInstance());
         if (actualized > 0) {
            setMessageToKeep(actualized + " " + getAppResStr("Rueckgabedaten_aktualisiert"));
         }
      }
      // refreshTable and getRowObjects depend on buffer, doLeser and doAuslGru, so initialize must
      // run before the table is filled.
      buffer = new ReminderBuffer();
      loadBuffer();
      doLeser = new DoLeser(GlobalInWui.getInstance());
      doAuslGru = new DoAuslGru(GlobalInWui.getInstance());
   }

   protected void loadBuffer() {
      Logger.getInstance().debug(getClass(), "loading buffer");
      Calendar cal = Calendar.getInstance();
      // compareDate is today plus previewDays, so a window of 3 on day 10 gives day 13. Day
      // differences and the reminder gap are measured against it, and lastPreviewDays records the
      // window the buffer matches.
      cal.add(Calendar.DAY_OF_YEAR, previewDays);
      compareDate = new Date(cal.getTimeInMillis());
      buffer.load(Global.getInstance().getConnection(), previewDays);
      lastPreviewDays = previewDays;
   }

   protected void createColumnChoice() {
      printSignature = createCheckBox(R.getString("Druck"), Parameter.SLOW_LETTER_USE_SIGNATURE, R.getString("Signatur"));
      printLabel = createCheckBox(Parameter.SLOW_LETTER_USE_LABEL, R.getString("Etikett"));
      printDate = createCheckBox(Parameter.SLOW_LETTER_USE_DATE, R.getString("Faellig"));
      printPrice = createCheckBox(Parameter.SLOW_LETTER_USE_PRICE, R.getString("Preis"));
   }

   protected void setColumnChoiceEnabled(boolean b) {
      printSignature.setEnabled(b);
      printLabel.setEnabled(b);
      printDate.setEnabled(b);
      printPrice.setEnabled(b);
   }

   protected void refreshTable() {
      Logger.getInstance().debug(getClass(), "refresh table begin");
      setCursor(waitCursor);
      // The buffer is reloaded only when the preview window differs from the one it was loaded
      // with.
      if (previewDays != lastPreviewDays) {
         loadBuffer();
      }
      ReminderData data;
      int leserNi;
      int daysBetweenReminders = Parameter.getInstance().getValueAsInt(Parameter.DAYS_BETWEEN_REMINDER_AND_NEXT_REMINDER);
      Date earliest;
      tableModel.removeAll();
      int readerIndex = -1;
      // The index starts at -1 and is raised before each read, so it visits 0 to size-1.
      while (readerIndex < buffer.data.size() - 1) {
         readerIndex++;
         data = buffer.data.elementAt(readerIndex);
         if (isToApply(data)) {
            leserNi = data.leserNi;
            doLeser.load(leserNi);
            earliest = null;
            // The earliest due date among the reader's media is kept, so due days 5, 2 and 8 give
            // 2.
            for (int i = 0; i < data.mediaVector.size(); i++) {
               ReminderData.Media media = (ReminderData.Media)data.mediaVector.elementAt(i);
               if ((earliest == null) || (earliest.compareTo(media.dueDate) > 0)) {
                  earliest = media.dueDate;
               }
            }
            // Only the first medium's last reminder is checked. With a gap of 14 and a reminder 10
            // days before compareDate, the entry is marked ignored and its row starts unticked;
            // the flag is not cleared again here.
            Date lastReminder = data.mediaVector.firstElement().lastReminder;
            if ((lastReminder != null) && (MustCalendar.getDiffDays(lastReminder, compareDate) < daysBetweenReminders)) {
               data.ignore = true;
            }
            // The key holds reader number then dunning level, which is the two-item form
            // getReminderData matches.
            tableModel.addIndexedRow(getRowObjects(data, earliest), new Identifier(new Object[] { Integer.valueOf(leserNi), Integer.valueOf(data.dunningLevel) }));
         }
      }
      setMessageToKeep(tableModel.getRowCount() + " " + getTranslation("TEXT_ENTRIES"), "acceptRM");
      setCursor(defaultCursor);
      Logger.getInstance().debug(getClass(), "refresh table end");
   }

   /**
    * Linear scan of the buffer. A two-item key matches both reader and level, while a single key
    * matches the reader only and returns the first entry for that reader; null if nothing matches.
    */
   protected ReminderData getReminderData(Identifier userIdentifier) {
      Iterator<ReminderData> iterator = buffer.data.iterator();
      while (iterator.hasNext()) {
         ReminderData data = iterator.next();
         Object[] idObj = userIdentifier.getItems();
         if (idObj.length > 1) {
            if (data.leserNi == ((Integer)idObj[0]).intValue() && data.dunningLevel == ((Integer)idObj[1]).intValue()) {
               return data;
            }
         } else {
            if (data.leserNi == userIdentifier.getIntIdentifier()) {
               return data;
            }
         }
      }
      return null;
   }

   /**
    * Widths follow the column order of getColumnHeaders: 8 entries with dunning columns, 6
    * without.
    */
   protected int[] getPreferreColumnWidth() {
      if (isToListDunningLevel()) {
         return new int[] { 55, 80, 250, 50, 80, 50, 30, 80 };
      } else {
         return new int[] { 55, 80, 250, 50, 80, 50 };
      }
   }

   protected String[] getColumnHeaders() {
      Vector<String> headers = new Vector<String>();
      headers.add(R.getString("Senden"));
      headers.add(R.getString("Ausleihgruppe"));
      headers.add(R.getString("Leser"));
      headers.add(R.getString("Medien"));
      headers.add(R.getString("Faellig"));
      headers.add(R.getString("Tage"));
      if (isToListDunningLevel()) {
         headers.add("St");
         headers.add("Gemahnt");
      }
      String[] result = new String[headers.size()];
      return headers.toArray(result);
   }

   /**
    * Reads doLeser and doAuslGru as last loaded, so the reader must be loaded first, as
    * refreshTable does. The send flag is the inverse of ignore, days run from earliest to
    * compareDate, and level 0 shows as 1.
    */
   public Object[] getRowObjects(ReminderData reminderData, Date earliest) {
      Vector<Object> objects = new Vector<Object>();
      objects.add(Boolean.valueOf(!reminderData.ignore));
      objects.add(doAuslGru.getAuslGruBz(doLeser));
      objects.add(doLeser.getTitledFullName());
      objects.add(Integer.valueOf(reminderData.mediaVector.size()));
      objects.add(earliest);
      objects.add(Integer.valueOf(MustCalendar.getDiffDays(earliest, compareDate)));
      if (isToListDunningLevel()) {
         objects.add(Integer.valueOf(reminderData.dunningLevel + 1));
         objects.add(reminderData.lastReminder);
      }
      Object[] result = new Object[objects.size()];
      return objects.toArray(result);
   }

   private boolean isToListDunningLevel() {
      // The dunning columns appear when any one of the three global flags is set.
      if (Global.isSpecialsTestkunde() || Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
         return true;
      }
      return false;
   }

   /**
    * Marks every entry that fails isToApply as ignored, and never clears a flag that is already
    * set.
    */
   protected void setIgnoranceFromApplicability() {
      Iterator<ReminderData> iterator = buffer.data.iterator();
      while (iterator.hasNext()) {
         ReminderData reader = iterator.next();
         if (!isToApply(reader)) {
            reader.ignore = true;
         }
      }
   }

}

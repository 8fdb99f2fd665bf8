/*
 * Builds and runs a dialog that sends overdue letters for the reminders in the inherited buffer.
 * Letters go either through the SlowLetter print path or, on Windows with the right feature flags,
 * through word-processor mail merge into printed pages, editable documents or one merged PDF. The
 * constructor lays out output, copies, printer, per-level template and output-folder controls, and
 * serveOutputDependencies enables them to match the chosen output. On act the table selection is
 * copied into each record's ignore flag, one output path runs, the ReminderWriter books the
 * buffer, and the parent's act follows.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParamDirectorySpecification2;
import de.lorvatra.wuic.ParamPrinterChooser;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.ParametersFromPropertyFiles;
import lib.common.ReminderWriter;
import lib.common.SlowLetter;
import lib.data.DoLeser;
import lib.data.ReminderData;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public final class FrSbSlowLetterMultipleReader extends ReminderActionDialog
{
  /**
   * Offers printer, Word document, Word printing and PDF output; its choice drives nearly all
   * enabling in serveOutputDependencies and the route taken in act and actOnWord.
   */
  private OutputChooser outputChooser;

  /**
   * Copy count bound to the PRINT_COPIES parameter; it goes both to SlowLetter.print and to the
   * Word printing path.
   */
  private MustIntField copies;

  private ParamPrinterChooser printerChooser;

  /**
   * Holds one link per dunning level, but only up to the configured level count, so it may hold
   * fewer than three; getTemplatePath indexes into it.
   */
  private Vector<TemplateLink> templateLinks = new Vector<TemplateLink>();

  /**
   * Created only when Word output is usable and stays null otherwise, which is why
   * serveOutputDependencies checks it before use.
   */
  private ParamDirectorySpecification2 outputFolder;

  /**
   * Twelve-digit stamp from year to second, used to name both the PDF working folder and the
   * merged file.
   */
  private SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyMMddHHmmss");

  /**
   * Recreated on every act; it prepares each Word document and books the buffer afterwards.
   */
  private ReminderWriter reminderWriter;

  private DoLeser doLeser;

  /**
   * Number of single PDFs written in the current Word run; the merge later reads the files 1.pdf
   * through counter.pdf.
   */
  private int counter;

  public FrSbSlowLetterMultipleReader(Frame ownerFrame, DesktopExtendedSessionResources esr)
  {
    super(ownerFrame, esr);
    setIconImages(new String[] { "overduenotice.png", "overduenotice16.png" }, GlobalInWui.getInstance());
    setTitle(getAppResStr("Auswahl_fuer_Saeumnisanschreiben"));

    outputChooser = new OutputChooser();
    currentAttributeList.append(getAppResStr("Ausgabe"), outputChooser);
    // Hides the output row just appended unless Word output is usable, leaving the printer path as
    // the only visible route.
    currentAttributeList.setCurrentRowVisible(isWordUsable());

    createColumnChoice();

    copies = createIntField(Parameter.PRINT_COPIES);
    copies.setIntValue(1);
    append(getAppResStr("Ausfertigung(en)"));

    printerChooser = createPrinterChooser(
        getAppResStr("Drucker"),
        SlowLetter.class,
        Global.getInstance().getParametersForPrintingUser());

    if (isWordUsable())
    {
      currentAttributeList.appendTopic(getAppResStr("Dokumentvorlage") + ":");
    }

    // Each call adds a link only if its level is within the configured dunning level count; the
    // following setCurrentRowVisible hides the most recently appended row when Word is unusable.
    addTemplateLink(1, Parameter.DUE_TEMPLATE_PATH_1);
    currentAttributeList.setCurrentRowVisible(isWordUsable());
    addTemplateLink(2, Parameter.DUE_TEMPLATE_PATH_2);
    currentAttributeList.setCurrentRowVisible(isWordUsable());
    addTemplateLink(3, Parameter.DUE_TEMPLATE_PATH_3);
    currentAttributeList.setCurrentRowVisible(isWordUsable());

    if (isWordUsable())
    {
      outputChooser.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          serveOutputDependencies();
        }
      });
      outputFolder = createDirectorySpecification2(getAppResStr("Ausgabe"), Parameter.MAIL_MERGE_OUTPUT);
    }

    // Applies the initial output selection once, so the controls start out in a state that matches
    // it.
    serveOutputDependencies();

    table.getColumnModel().getColumn(4).setCellRenderer(new DefaultDateCellRenderer());
    if (isWordUsable())
    {
      // Column 7 gets a date renderer only in the Word case; column 4 always gets one.
      table.getColumnModel().getColumn(7).setCellRenderer(new DefaultDateCellRenderer());
    }

    creationEnding();
  }

  private boolean isWordUsable()
  {
    // True only on Windows and only when at least one of the three feature flags holds; every
    // Word-related control and branch in this class depends on it.
    if (Global.isWindowsPlatform()
        && (Global.isSpecialsTestkunde() || Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()))
    {
      return true;
    }
    return false;
  }

  private void addTemplateLink(int level, ParameterStore.Entry parmEntry)
  {
    // The level count is read as a double, so with a stored value of 2 only levels 1 and 2 get
    // links and level 3 is skipped.
    if (level <= Parameter.getInstance().getValueAsDouble(Parameter.AMOUNT_OF_DUNNING_LEVELS))
    {
      TemplateLink newTemplateLink = new TemplateLink(ownerFrame, GlobalInWui.getInstance());
      newTemplateLink.setTemplatePath(Parameter.getInstance().getValue(parmEntry));
      newTemplateLink.setToolTipText(getAppResStr("Dokumentvorlage_fuer_Mahnstufe") + " " + level);
      newTemplateLink.addTo(currentAttributeList, getAppResStr("Mahnstufe") + " " + level);
      templateLinks.add(newTemplateLink);
    }
  }

  private void serveOutputDependencies()
  {
    // Column choice is enabled only for the printer; copies and printer for everything except an
    // editable Word document; templates for every non-printer output; the folder only for PDF.
    setColumnChoiceEnabled(outputChooser.isPrinter());
    copies.setEnabled(!outputChooser.isWordDocument());
    printerChooser.setEnabled(!outputChooser.isWordDocument());
    for (TemplateLink templateLink : templateLinks)
    {
      templateLink.setEnabled(!outputChooser.isPrinter());
    }
    if (outputFolder != null)
    {
      outputFolder.setEnabled(outputChooser.isPdfDocument());
    }
  }

  @Override
  protected void initialize()
  {
    super.initialize();
    // The reader helper is created once and kept across repeated initializations.
    if (doLeser == null)
    {
      doLeser = new DoLeser();
    }
    for (ReminderData reminderData : buffer.data)
    {
      // Reminders at dunning level 3 or higher start out ignored.
      if (reminderData.dunningLevel >= 3)
      {
        reminderData.ignore = true;
      }
    }
  }

  @Override
  protected boolean isInputAccepted()
  {
    // Templates are checked only when a Word route is active; the first link that fails stops
    // validation, and its message is kept through setMessageToKeep.
    if (isWordUsable() && ! outputChooser.isPrinter())
    {
      for (TemplateLink templateLink : templateLinks)
      {
        if (! templateLink.isInputAccepted(new MessageReceiver()
        {
          public void receive(String message)
          {
            setMessageToKeep(message);
          }
        }))
        {
          return false;
        }
      }
    }

    // PDF output needs a folder name that is not blank and names an existing path; each failure
    // focuses the field and keeps a message.
    if (outputChooser.isPdfDocument())
    {
      if ("".equals(outputFolder.getFileName().trim()))
      {
        outputFolder.requestFocusInWindow();
        setMessageToKeep(esr.getFrameworkResourceString("TEXT_IS_REQUIRED"), outputFolder);
        return false;
      }
      File file = new File(outputFolder.getFileName());
      if (! file.exists())
      {
        outputFolder.requestFocusInWindow();
        setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"), outputFolder);
        return false;
      }
    }

    // The parent's checks run only after all of this dialog's own checks have passed.
    return super.isInputAccepted();
  }

  @Override
  protected void act()
  {
    // Every record starts out ignored, so records without a table row are never processed.
    Iterator<ReminderData> iterator = buffer.data.iterator();
    while (iterator.hasNext())
    {
      ReminderData data = iterator.next();
      data.ignore = true;
    }
    for (int i = 0; i < tableModel.getRowCount(); i++)
    {
      ReminderData data = getReminderData(tableModel.getIdentifier(i));
      // A listed record is ignored only when its row is not applied and isToApply accepts its
      // data; if isToApply rejects it, ignore becomes false.
      data.ignore = ( ! isToApplyRow(i) && isToApply(data));
    }

    reminderWriter = new ReminderWriter();
    if (isWordUsable() && ! outputChooser.isPrinter())
    {
      actOnWord();
    }
    else
    {
      actOnPrinter();
    }
    // Booking runs as soon as the chosen path returns; for the printer path that is after the
    // print thread has been started, not after it has finished.
    reminderWriter.book(buffer);
    super.act();
  }

  protected void actOnPrinter()
  {
    Logger.getInstance().debug(getClass(), "acting on printer");
    GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Saeumnisanschreiben"));
    // Preview days fall back to 0 when the parent provides no preview field.
    int previewDays = 0;
    if (previewDayTf != null)
    {
      previewDays = previewDayTf.getIntValue();
    }
    // Built on the calling thread from the current checkbox states, so changes made to them later
    // do not reach this run.
    final SlowLetter slowLetter = new SlowLetter(
        Global.getInstance().getConnection(),
        previewDays,
        buffer,
        printSignature.isSelected(),
        printLabel.isSelected(),
        printDate.isSelected(),
        printPrice.isSelected());
    Logger.getInstance().debug(getClass(), "slowLetter instance hash code = " + slowLetter.hashCode());
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        // Runs on the worker thread; applicability is turned into ignore flags just before
        // printing.
        setIgnoranceFromApplicability();
        // Only an explicit printer choice overrides the letter's printer.
        if (printerChooser.isSpecialChoice())
        {
          slowLetter.setPrinter((String) printerChooser.getSelectedItem());
        }
        slowLetter.print(getAppResStr("Saeumnisanschreiben"), copies.getIntValue());
      }
    };
    thread.addThreadDoneListener(new ThreadDoneListener()
      {
        public void threadDone(ThreadDoneEvent e)
        {
          // The buffer is released only once the thread reports completion.
          buffer.free();
        }
      });
    thread.start(runnable);
  }

  private void actOnWord()
  {
    Logger.getInstance().debug(getClass(), "acting on word");
    String dateStamp = fileNameDateFormat.format(new Date(System.currentTimeMillis()));
    // Working folder for the single PDFs: the output folder, a separator, then Mahnung and the
    // stamp. It is computed for every Word route but created only for PDF.
    String outputSubFolder = outputFolder.getFileName() + File.separatorChar + "Mahnung" + dateStamp;
    AbstractWordProcessing wp = null;
    counter = 0;
    try
    {
      // PDF and Word printing use batch processing, and an editable document uses interactive
      // processing; only the printing route takes a chosen printer.
      if (outputChooser.isPdfDocument())
      {
        new File(outputSubFolder).mkdirs();
        wp = new BatchWordProcessing();
      }
      else if (outputChooser.isWordDocument())
      {
        wp = new InteractiveWordProcessing();
      }
      else
      {
        wp = new BatchWordProcessing();
        if (printerChooser.isSpecialChoice())
        {
          wp.setPrinterName((String) printerChooser.getSelectedItem());
        }
      }
      wp.setNoteNotMatchingBookmarks(false);
      Iterator<ReminderData> iterator = buffer.data.iterator();
      while (iterator.hasNext())
      {
        ReminderData data = iterator.next();
        if (! data.ignore)
        {
          // The template index is the record's level plus one, so dunningLevel 0 takes the level 1
          // template; getTemplatePath clamps levels beyond the existing links.
          reminderWriter.prepareDocument(data, wp, data.dunningLevel, getTemplatePath(data.dunningLevel + 1));
          if (outputChooser.isPdfDocument())
          {
            // Pre-increment numbers the files from 1, so after three records the folder holds
            // 1.pdf, 2.pdf and 3.pdf.
            wp.exportDocumentAsPdfAndClose(outputSubFolder + File.separatorChar + (++counter) + ".pdf");
          }
          else if (outputChooser.isWordPrinting())
          {
            // Each document is printed with the chosen number of copies.
            wp.printAndForget(copies.getIntValue());
          }
        }
      }
      // exec runs once after all documents are queued; its flag is true only for PDF output.
      wp.exec(outputChooser.isPdfDocument());
      buffer.free();
      if (outputChooser.isPdfDocument())
      {
        String concatFileName = outputFolder.getFileName() + File.separatorChar + "Mahnung_" + dateStamp + ".pdf";
        PDFMergerUtility pdfMU = new PDFMergerUtility();
        // Sources are added in counter order, so the merged file keeps the buffer's iteration
        // order.
        for (int i = 1; i <= counter; i++)
        {
          pdfMU.addSource(outputSubFolder + File.separatorChar + i + ".pdf");
        }
        pdfMU.setDestinationFileName(concatFileName);
        // The merge runs entirely in main memory; afterwards the working folder and its single
        // PDFs are deleted.
        pdfMU.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        FileUtils.deleteDirectory(new File(outputSubFolder));
        // If the merged file cannot be opened, its path is shown in a dialog instead.
        if (! GlobalInWui.getInstance().openFile(concatFileName, 1000))
        {
          StandardDialog.presentText(ownerFrame, new String[] { "Exportdatei erstellt. Siehe", concatFileName });
        }
      }
      if (MainStd.getMainFrame() != null)
      {
        MainStd.getMainFrame().toBack();
      }

      // Template paths are stored only when the run reaches this point without an exception;
      // because getTemplatePath clamps, a missing level stores the last link's path.
      Parameter.getInstance().set(Parameter.DUE_TEMPLATE_PATH_1, getTemplatePath(1));
      Parameter.getInstance().set(Parameter.DUE_TEMPLATE_PATH_2, getTemplatePath(2));
      Parameter.getInstance().set(Parameter.DUE_TEMPLATE_PATH_3, getTemplatePath(3));
    }
    catch (Exception e1)
    {
      // Any exception in this route, including I/O during the merge, ends it with a warning dialog
      // and a log entry, and the steps after the failure are skipped.
      StandardDialog.presentText(ownerFrame, new String[] { getAppResStr("Senden_nicht_moeglich"), e1.getMessage() }, "Warning");
      Logger.getInstance().error(getClass(), e1);
    }

  }

  private String getTemplatePath(int level)
  {
    // Levels above the number of links fall back to the last link: with two links, level 3 becomes
    // 2 and index 1 is read.
    if (level > templateLinks.size())
    {
      level = templateLinks.size();
    }
    return templateLinks.elementAt(level - 1).getTemplatePath();
  }

  @Override
  protected void loadValues()
  {
    super.loadValues();
    // The printer choice is loaded after the parent's values.
    printerChooser.loadValue();
  }

  @Override
  protected void saveValues()
  {
    super.saveValues();
    outputChooser.saveSelection();
    // Stores the printer choice, then writes the printer chooser's parameter store, which is cast
    // to ParametersFromPropertyFiles and so must be of that type.
    printerChooser.saveValue();
    ((ParametersFromPropertyFiles) printerChooser.getParameterStore()).save();
  }
}

/*
 * Dialog that builds an overdue list, either as an HTML report opened in the browser or, when
 * version 6.1 functions are offered, as a CSV export. createGUI places the variant choice ahead of
 * the parent's controls and the preview and output controls after them. controlDependencies keeps
 * each control's enabled state consistent with the chosen variant and output type. act hands the
 * inherited filter values to SlowList or SlowCsvExport, which run in the background and report
 * start and finish to the owner frame when it accepts messages.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParamFileSpecification;
import de.lorvatra.wuic.ParamRadioButtonPanel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.SlowCsvExport;
import lib.common.SlowList;

public final class FrSbSlowList extends ReaderListActionDialog
{
  /**
   * Variant key B or L; only B enables the loan date and prolongation options.
   */
  private ParamRadioButtonPanel schulLern;

  private MustIntField previewDays;

  /**
   * Exists only when version 6.1 functions are offered; while it is null, the HTML report is the
   * only output.
   */
  private ParamRadioButtonPanel outputType;

  /**
   * Created together with outputType, so it is null whenever outputType is.
   */
  private ParamFileSpecification csvOutput;

  public FrSbSlowList(Frame ownerFrame)
  {
    super(ownerFrame);
    setIconImages(new String[] { "overduelist.png", "overduelist16.png" }, GlobalInWui.getInstance());
    setTitle(getAppResStr("Saeumnisliste_erstellen"));
    creationEnding();
  }

  @Override
  protected void createGUI()
  {
    // Created before super.createGUI so that the variant row comes first.
    schulLern = createRadioButtons(
        getAppResStr("Variante"),
        new String[] { "B", "L" },
        new String[] { getAppResStr("Buecherei"), getAppResStr("Lernmittel") },
        Parameter.LIST_VARIANT);
    schulLern.setToolTipText(0, getAppResStr("Buecherei_TTT"));
    schulLern.setToolTipText(1, getAppResStr("Lernmittel_TTT"));
    schulLern.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controlDependencies();
      }
    });

    super.createGUI();

    // Preview days are passed to both output routes.
    previewDays = createIntField(getAppResStr("Vorschau"));

    currentAttributeList.append(getAppResStr("Vorschau-Erlaeuterung"));

    if (Global.areVersion61FunctionsToOffer())
    {
      outputType = createRadioButtons(
          getAppResStr("Ausgabe"),
          new String[] { "H", "C" },
          new String[] { getAppResStr("HTML-Bericht"), getAppResStr("CSV-Datei") },
          Parameter.SLOW_MEDIA_OUTPUT_TYPE);
      outputType.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          controlDependencies();
        }
      });
      csvOutput = createFileSpecification(getAppResStr("CSV-Datei"), Parameter.CSV_OUTPUT_SLOW_MEDIA);
    }
  }

  @Override
  protected void loadValues()
  {
    super.loadValues();
    // Reapplies the enabling rules once the stored selections have been loaded.
    controlDependencies();
  }

  private void controlDependencies()
  {
    // Without an output type, only the variant decides these two options.
    auslDatum.setEnabled("B".equals(schulLern.getSelectedKey()));
    anzVerl.setEnabled("B".equals(schulLern.getSelectedKey()));
    // With an output type, H enables variant, ISBN and page break, and C enables only the file
    // field; loan date and prolongation need both H and B, which overrides the two lines above.
    if (outputType != null)
    {
      schulLern.setEnabled("H".equals(outputType.getSelectedKey()));
      isbn.setEnabled("H".equals(outputType.getSelectedKey()));
      auslDatum.setEnabled("H".equals(outputType.getSelectedKey()) && "B".equals(schulLern.getSelectedKey()));
      anzVerl.setEnabled("H".equals(outputType.getSelectedKey()) && "B".equals(schulLern.getSelectedKey()));
      pageBreak.setEnabled("H".equals(outputType.getSelectedKey()));
      csvOutput.setEnabled("C".equals(outputType.getSelectedKey()));
    }
  }

  @Override
  protected boolean isInputAccepted()
  {
    // Acceptance rests only on the CSV field, and only when it exists; on failure that field is
    // focused and its text selected.
    if (csvOutput != null && ! csvOutput.isInputAccepted())
    {
      csvOutput.requestFocusInWindow();
      csvOutput.selectAll();
      return false;
    }
    return true;
  }

  @Override
  protected void act()
  {
    // The parent's act runs before either export starts.
    super.act();

    // CSV is chosen only when the output type exists and holds C; every other case produces the
    // HTML report.
    if (outputType != null && "C".equals(outputType.getSelectedKey()))
    {
      startCsvExport();
    }
    else
    {
      startHtmlReport();
    }

    // The start notice is sent right after the job is launched, before it finishes.
    if (ownerFrame instanceof MessageReceiver)
    {
      ((MessageReceiver) ownerFrame).receive(getAppResStr("Listenerstellung_gestartet"));
    }
  }

  private void startHtmlReport()
  {
    final SlowList slowList = new SlowList(GlobalInWui.getInstance(), GlobalInWui.getInstance(), schulLern.getSelectedKey());
    slowList.set(
        auslGru.getSelectedIdentifier().getIntIdentifier(),
        kurse.getKursChoices(),
        leserGru.getSelectedIdentifier().getIntIdentifier(),
        previewDays.getIntValue(),
        pageBreak.isSelected());
    slowList.showISBN(isbn.isSelected());
    slowList.showLoanDate(auslDatum.isSelected());
    slowList.showProlongation(anzVerl.isSelected());
    slowList.addThreadDoneListener(new ThreadDoneListener()
    {
      public void threadDone(ThreadDoneEvent e)
      {
        // When the thread ends, the report is opened through a file URL built from its output
        // path, and the finish notice is queued to the event dispatch thread.
        Browser.visitURL("file://" + slowList.getOutputPath());
        if (ownerFrame instanceof MessageReceiver)
        {
          EventQueue.invokeLater(new Runnable()
          {
            public void run()
            {
              ((MessageReceiver) ownerFrame).receive(getAppResStr("Listenerstellung_abgeschlossen"));
            }
          });
        }
      }
    });
    slowList.start();
  }

  private void startCsvExport()
  {
    // Captured once, so the listener opens the same file that was exported.
    final String fileName = csvOutput.getFileName();
    SlowCsvExport slowCsvExport = new SlowCsvExport(GlobalInWui.getInstance(), fileName);
    slowCsvExport.set(
        auslGru.getSelectedIdentifier().getIntIdentifier(),
        kurse.getKursChoices(),
        leserGru.getSelectedIdentifier().getIntIdentifier(),
        previewDays.getIntValue());
    new DesktopProcessRunner(slowCsvExport, new ThreadDoneListener()
    {
      public void threadDone(ThreadDoneEvent e)
      {
        // The finish notice and opening of the file happen only on success.
        if (e.wasSuccessful())
        {
          if (ownerFrame instanceof MessageReceiver)
          {
            EventQueue.invokeLater(new Runnable()
            {
              public void run()
              {
                ((MessageReceiver) ownerFrame).receive(getAppResStr("Listenerstellung_abgeschlossen"));
              }
            });
          }
          // If the file opens, the main frame is sent back; otherwise its path is kept as a
          // message.
          if (GlobalInWui.getInstance().openFile(fileName, 1000))
          {
            if (MainStd.getMainFrame() != null)
            {
              MainStd.getMainFrame().toBack();
            }
          }
          else
          {
            setMessageToKeep("--> " + fileName);
          }
        }
        else if (e.getEventMessage() != null)
        {
          // On failure, a message is kept only when the event carries one.
          setMessageToKeep(e.getEventMessage());
        }
      }
    });
  }
}

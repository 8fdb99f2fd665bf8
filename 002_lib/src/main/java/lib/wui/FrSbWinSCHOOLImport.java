/*
 * Runs an import of pupil data from WinSCHOOL CSV exports, and can also import courses and course
 * assignments from two more files. The constructor builds the form, creates one WinSCHOOLImport,
 * sets which course fields are enabled and fills default file names. isInputAccepted checks the
 * pupil file and then, if courses are chosen, the course and assignment files, and stops at the
 * first failure. act then runs the import on a GenericInterruptibleThread, pupils first and
 * courses second, using the same WinSCHOOLImport that did the checks.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.WinSCHOOLImport;

/**
 * Dialog for the WinSCHOOL import; file fields start empty unless stored parameters fill them, and
 * a folder choice only fills fields whose file does not exist.
 */
public final class FrSbWinSCHOOLImport extends LeserImportDialog {

  /**
   * Used in two phases: its check methods validate the files in isInputAccepted, and its import
   * methods run in act; getMessageWhatsMissing is read only after a check has failed.
   */
  private WinSCHOOLImport winSCHOOLImport;

  /**
   * The button group makes the two choices exclusive, and pupils-only is selected at first, so the
   * two course fields start disabled.
   */
  private JRadioButton rbSchueler = new JRadioButton("Nur Schülerdaten", true);
  private JRadioButton rbKurse = new JRadioButton("Schüler und Kurse", false);
  private ButtonGroup bgImport = new ButtonGroup();

  /**
   * Created on the first click and then reused, so the chooser keeps its state between clicks.
   */
  private JFileChooser dirChooser;
  /**
   * Enabled only while rbKurse is selected (see checkDep) and checked only in that case.
   */
  private FileSpecification2 kursDatenFile, kursZuordnungsFile;

  // zur Kontrolle
  private File importFile;

  /**
   * The file specs must exist before checkDep and setFilePath run, because both use them directly.
   */
  public FrSbWinSCHOOLImport(Frame ownerFrame) {
    super(ownerFrame);
    setTitle(getAppResStr("WinSCHOOL-Import"));
    bgImport.add(rbSchueler);
    bgImport.add(rbKurse);

    newPanel();

    currentAttributeList.appendTopic("Importiert Schüler-Daten aus WinSCHOOL, falls gewünscht einschließlich Kursen.");
    currentAttributeList.appendInfoLine("Bestehende Einträge werden durch Vergleich der ID-Nr. identifiziert.");
    currentAttributeList.appendInfoLine("Achtung: bei Kurs-Import werden alle bestehenden Kurs-Zuordnungen entfernt.");
    currentAttributeList.appendInfoLine(" ");
    currentAttributeList.append("Importieren", rbSchueler);
    currentAttributeList.append(rbKurse);
    MustButton dirButton = new MustButton("Import-Ordner wählen");
    currentAttributeList.append("Vorauswahl", dirButton);
    schuelerDatenFile = addFileSpec("Schüler-Datei", Parameter.SCHUELER_IMPORT_FILE);
    kursDatenFile = addFileSpec("Kurse-Datei", Parameter.KURSE_IMPORT_FILE);
    kursZuordnungsFile = addFileSpec("Kurs-Zuordnungs-Datei", Parameter.KURSZUORDNUNG_IMPORT_FILE);
    currentAttributeList.appendInfoLine(" ");
    idInBarcode = createCheckBox("ID-Übernahme", Parameter.SCHUELER_ID_IN_AUSWEIS_NR,  "Schüler-ID in Ausweis-Nr. (Barcode) übernehmen");
    addCommenUIElements("winschool");
    winSCHOOLImport = new WinSCHOOLImport(GlobalInWui.getInstance());
    // Sets the enabled state once for the default selection; after that, only the listener below
    // changes it.
    checkDep();
    // A listener on rbKurse alone is enough: in a ButtonGroup, selecting rbSchueler deselects
    // rbKurse, and that also fires an item event on it.
    rbKurse.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          checkDep();
        }
      }
    );
    // Fills defaults from the user's documents folder, but only into fields whose current file
    // does not exist, so stored paths that still exist are kept.
    setFilePath(Global.getEigeneDateien());
    // Listener
    dirButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          generalActionBeginnung();
          if (dirChooser == null) dirChooser = new JFileChooser();
          dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          dirChooser.setDialogTitle("Import-Ordner wählen");
          int result = dirChooser.showOpenDialog(getFrame());
          // Cancel, or approval without a selection, leaves all three file fields unchanged.
          if (result == JFileChooser.APPROVE_OPTION) {
            if (dirChooser.getSelectedFile() != null) {
              // Because setFilePath skips fields with existing files, choosing a folder replaces
              // only paths that do not exist.
              setFilePath(dirChooser.getSelectedFile().getPath());
            }
          }
        }
      }
    );
    creationEnding();
  }

  /**
   * Builds each default as folder + separator + fixed name. For example, folder "/data" with
   * separator '/' gives "/data/schuelerdaten.csv", but only if the current pupil entry is not an
   * existing file.
   */
  protected void setFilePath(String dir) {
    if (!schuelerDatenFile.isExisting()) {
      schuelerDatenFile.setFilePath(dir + File.separatorChar + "schuelerdaten.csv");
    }
    if (!kursDatenFile.isExisting()) {
      kursDatenFile.setFilePath(dir + File.separatorChar + "kurs-stammdatei.csv");
    }
    if (!kursZuordnungsFile.isExisting()) {
      kursZuordnungsFile.setFilePath(dir + File.separatorChar + "schueler-kurszuordnung.csv");
    }
  }

  /**
   * Enables or disables both course file fields together, following rbKurse; the pupil file field
   * is not affected.
   */
  private void checkDep() {
    kursDatenFile.setEnabled(rbKurse.isSelected());
    kursZuordnungsFile.setEnabled(rbKurse.isSelected());
  }

  /**
   * Checks the fields in order: pupil file, then course file, then assignment file, each for an
   * empty name, existence and WinSCHOOL content. The first failure focuses that field, keeps a
   * message and returns false. importFile is overwritten at each step and ends up holding the last
   * file checked.
   */
  protected boolean isInputAccepted() {
    String szMessage;
    if (schuelerDatenFile.getFileName().length() == 0) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(
        getAppResStr("Datei_muss_angegeben_werden")
      );
      return false;
    }
    // File.exists is also true for a directory; only the content check that follows rejects such
    // input.
    importFile = new File(schuelerDatenFile.getFileName());
    if (!importFile.exists()) {
      schuelerDatenFile.selectAll();
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(
        getAppResStr("Datei_nicht_zugaenglich")
      );
      return false;
    }
    // A null result means the file is accepted. Otherwise the message is shown after the
    // importer's description of what is missing, with a blank line between them.
    szMessage = winSCHOOLImport.checkSchuelerFile(schuelerDatenFile.getFileName());
    if (szMessage != null) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(
        winSCHOOLImport.getMessageWhatsMissing() + " \n\n" + szMessage
      );
      return false;
    }
    // The course files are checked only in courses mode; in pupils-only mode their contents are
    // ignored, even if invalid.
    if (rbKurse.isSelected()) {
      if (kursDatenFile.getFileName().length() == 0) {
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(
          getAppResStr("Datei_muss_angegeben_werden")
        );
        return false;
      }
      importFile = new File(kursDatenFile.getFileName());
      if (!importFile.exists()) {
        kursDatenFile.selectAll();
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(
          getAppResStr("Datei_nicht_zugaenglich")
        );
        return false;
      }
      szMessage = winSCHOOLImport.checkKurseFile(kursDatenFile.getFileName());
      if (szMessage != null) {
        kursDatenFile.selectAll();
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(
          winSCHOOLImport.getMessageWhatsMissing() + " \n\n" + szMessage
        );
        return false;
      }
      szMessage = winSCHOOLImport.checkKurseFile(kursDatenFile.getFileName());
      if (szMessage != null) {
        kursDatenFile.selectAll();
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(
          winSCHOOLImport.getMessageWhatsMissing() + " \n\n" + szMessage
        );
        return false;
      }
      if (kursZuordnungsFile.getFileName().length() == 0) {
        kursZuordnungsFile.requestFocusInWindow();
        setMessageToKeep(
          getAppResStr("Datei_muss_angegeben_werden")
        );
        return false;
      }
      importFile = new File(kursZuordnungsFile.getFileName());
      if (!importFile.exists()) {
        kursZuordnungsFile.selectAll();
        kursZuordnungsFile.requestFocusInWindow();
        setMessageToKeep(
          getAppResStr("Datei_nicht_zugaenglich")
        );
        return false;
      }
      szMessage = winSCHOOLImport.checkKursZuordnungFile(kursZuordnungsFile.getFileName());
      if (szMessage != null) {
        kursZuordnungsFile.selectAll();
        kursZuordnungsFile.requestFocusInWindow();
        setMessageToKeep(
          winSCHOOLImport.getMessageWhatsMissing() + " \n\n" + szMessage
        );
        return false;
      }
    }
    // Reached only after every file check has passed; if closeFrames returns false, the input is
    // still rejected.
    if (!closeFrames()) return false;

    return true;  // isInputAccepted
  }

  /**
   * Sets the import parameters and thread hooks on the shared importer before the thread starts,
   * then calls the superclass act after the start.
   */
  protected void act() {
    addCommonImportParameters(winSCHOOLImport);
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
    // The thread is handed over both as alive confirmer and, through its controller frame, as
    // status presenter, so the running import can use both.
    winSCHOOLImport.setAliveConfirmer(thread);
    winSCHOOLImport.setStatusInfoPresenter(thread.getThreadControllerFrame());

    CoreRunnable coreRunnable =
      new CoreRunnable() {
        public void runCore(DataObjectConstructionDetails details) throws Exception {
          // Construction details arrive only when runCore is called, so they are set on the
          // importer inside the thread, before any import call.
          winSCHOOLImport.setDataObjectConstructionDetails(details);
          try {
            // Pupils must be imported first; courses follow only in courses mode and read both the
            // course file and the assignment file.
            winSCHOOLImport.importSchueler(schuelerDatenFile.getFileName(), idInBarcode.isSelected());
            if (rbKurse.isSelected()) {
              winSCHOOLImport.importKurse(kursDatenFile.getFileName(), kursZuordnungsFile.getFileName());
            }
            // afterImport is skipped when the thread no longer reports alive, for example after
            // the user stopped it.
            if (thread.isAlive()) {
              afterImport(winSCHOOLImport);
            }
          } catch (CSVImport.NoDataFoundException nde) {
            StandardDialog.presentText(
              ownerFrame, new String[]{
                "Import konnte nicht durchgeführt werden.",
                "Ursache:",
                nde.getMessage()
              },
              "Warnhinweis"
            );
          }
        }
      };
    thread.start(coreRunnable);
    super.act();
  }

  /**
   * Returns the current text of the pupil file field, which may not have been validated.
   */
  public String getSchuelerDatenFile() {
    return schuelerDatenFile.getFileName();
  }
}

// FrSbWinSCHOOLImport

/*
 * Dialog that imports books and, optionally, students from CSV exports of SK-Buch DBF files. The
 * fields are prefilled from the user's documents folder or from a folder picked with the
 * Vorauswahl button. isInputAccepted requires an existing book file and checks the student file
 * only when a name is given. act configures the shared ImportFromSkBuch and hands it to a
 * DesktopProcessRunner, whose completion callback reports the book count or the failure message
 * globally.
 */
package lib.wui;

import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.ImportStartDialog;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.Global;
import lib.common.ImportFromSkBuch;
import lib.common.Parameter;

public final class FrSbSkbuchImport extends ImportStartDialog {
  
  /**
   * Created once in the constructor and reconfigured with the current file names and header style
   * on every act.
   */
  private ImportFromSkBuch importFromSkBuch;
  private JFileChooser dirChooser; 
  private FileSpecification schuelerDatenFile;
  private FileSpecification katalogDatenFile;
  /**
   * Checked means OpenOffice Calc headers with type and length, so act passes the inverse to
   * setExcel.
   */
  private MustCheckBox openOffice;
  private int countSchueler;
  private int countBuecher;

  public FrSbSkbuchImport(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle("SK-Buch-Import");
    newPanel();
    
    currentAttributeList.appendTopic("Vorarbeiten:");
    currentAttributeList.append("1.", "SCHUELER.DBF mit Open Office öffnen und \"Speichern unter\" \"Text csv\"");
    currentAttributeList.append("2.", "BUECHER.DBF mit Open Office öffnen");
    currentAttributeList.append("3.", "nach Titel sortieren");
    currentAttributeList.append("4.", "\"Speichern unter\" \"Text csv\"");
    currentAttributeList.appendInfoLine(" ");
    
    MustButton dirButton = new MustButton("Import-Ordner wählen"); 
    currentAttributeList.append("Vorauswahl", dirButton);
    
    katalogDatenFile = createFileSpecification("Bücher-csv-Datei");
    schuelerDatenFile = createFileSpecification("Schüler-csv-Datei");
    optional();
    
    openOffice = createCheckBox("Überschriftstyp", "Open Office Calc mit Typ und Länge (BARCODE,C,7)");

    importFromSkBuch = new ImportFromSkBuch(GlobalInWui.getInstance());

    // Prefills both paths from the user's documents folder before any folder is chosen. This must
    // follow the creation of both FileSpecification fields.
    setFilePath(Global.getEigeneDateien());

    dirButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        generalActionBeginnung();  /* immer am Beginn der Action Methode */
        // Created on the first click and reused afterwards, so later dialogs reopen in the last
        // browsed folder.
        if (dirChooser == null) {
          dirChooser = new JFileChooser();
        }
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        dirChooser.setDialogTitle("Import-Ordner wählen");
        if (dirChooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
          if (dirChooser.getSelectedFile() != null) {
            // A chosen folder such as /data/sk yields /data/sk/SCHUELER.csv and
            // /data/sk/BUECHER.csv. They are written only into fields whose isExisting() is false.
            setFilePath(dirChooser.getSelectedFile().getPath());
          }  
        }
      }
    });
    
    creationEnding();
  }

  protected void setFilePath(String dir) {
    if (!schuelerDatenFile.isExisting()) {
      schuelerDatenFile.setFilePath(dir + File.separatorChar + "SCHUELER.csv");
    }
    if (!katalogDatenFile.isExisting()) {
      katalogDatenFile.setFilePath(dir + File.separatorChar + "BUECHER.csv");
    }
  }

  protected boolean isInputAccepted() {
    if (katalogDatenFile.getFileName().length() == 0) {
      katalogDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    File importFile = new File(katalogDatenFile.getFileName());
    if (!importFile.exists()) {
      katalogDatenFile.selectAll();
      katalogDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }

    // The student file may be left empty, but a given name must point to an existing file.
    if (!"".equals(schuelerDatenFile.getFileName())) {
      importFile = new File(schuelerDatenFile.getFileName());
      if (!importFile.exists()) {
        schuelerDatenFile.selectAll();
        schuelerDatenFile.requestFocusInWindow();
        setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
        return false;
      }
    }
    return true;
  }
   
  protected void act() {
    importFromSkBuch.setDataObjectConstructionDetails(GlobalInWui.getInstance());
    importFromSkBuch.setSchuelerCsvFile(schuelerDatenFile.getFileName());
    importFromSkBuch.setBuecherCsvFile(katalogDatenFile.getFileName());
    importFromSkBuch.setExcel(!openOffice.isSelected());
    // The runner executes the import and calls back with a ThreadDoneEvent. Success reports the
    // book count, and a failure posts its event message if one is set, otherwise nothing.
    new DesktopProcessRunner(importFromSkBuch, new ThreadDoneListener() {
      public void threadDone(ThreadDoneEvent e) {
        if (e.wasSuccessful()) {
          Global.getInstance().delegeteGlobalMessage(importFromSkBuch.getBuecherCount() + " " + "Bücher importiert");
        } else if (e.getEventMessage() != null) {
          Global.getInstance().delegeteGlobalMessage(e.getEventMessage());
        }
      }
    });
    super.act();
  }

  public String getSchuelerDatenFile() {
    return schuelerDatenFile.getFileName();
  }
  // end class  

}

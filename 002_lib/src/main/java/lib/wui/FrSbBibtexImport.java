/*
 * Takes a BibTeX file path from a parameter dialog, checks it, and runs the import on a
 * GenericInterruptibleThread. The result goes to the owner frame: either the number of imported
 * titles or an I/O error message. isInputAccepted must succeed before act, because it is the only
 * place importFile is assigned. act then passes that file to a BibtexImport created inside the
 * worker's runCore.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import lib.common.BibtexImport;
import lib.common.Global;
import lib.common.Parameter;

/**
 * Ruft einen Dialog zur Eingabe der Import-Parameter auf; startet den
 * eigentlichen Importvorgang in einem separaten Ausführungsfaden.
 * 
 */
public final class FrSbBibtexImport extends ParameterDialogWithStorage { 
  private FileSpecification fileSpec;
  private File importFile;

  /**
   * Erzeugt ein Importdialog-Fenster
   * @param ownerFrame   Eigner-Fenster
   */
  public FrSbBibtexImport(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle(getAppResStr("BibTeX-Import"));
    newPanel();
    currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_im_BibTeX-Format"));
    currentAttributeList.appendInfoLine(" ");
    // The chooser starts at BibTex.bib in the user's own-files folder, and the filter offers only
    // .bib files.
    fileSpec = new FileSpecification(ownerFrame, Global.getEigeneDateien() + File.separatorChar + "BibTex.bib");
    fileSpec.setFilter(new GenericFileFilter(new String[]{".bib"}));
    fileSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    // An empty name is rejected before any File is built, so importFile keeps its previous value.
    if (fileSpec.getFileName().length() == 0) {
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    importFile = new File(fileSpec.getFileName());
    // For a missing file, the whole path text is selected and the field is refocused so the user
    // can overwrite it directly.
    if (!importFile.exists()) {
      fileSpec.selectAll();
      fileSpec.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    return true;
  }

  /**
   * Hat der Main-Thread obige Eingabe-Prüfung erfolgreich bestanden, soll er
   * <code>act()</code> aufrufen.
   * Ein kapselndes Interface definiert <code>runCore()</code> mit dem eigentlichen 
   * Arbeitsauftrag.
   */
  @Override
  protected void act() {
    saveValues();
    // Declared final so that the anonymous CoreRunnable can reach its controller frame.
    final GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), 
                                                                             getAppResStr("BibTeX-Import")); 
    CoreRunnable runnable = new CoreRunnable() {
      public void runCore(DataObjectConstructionDetails docd) throws Exception {
        try {
          BibtexImport bibtexImport = new BibtexImport(thread.getThreadControllerFrame());
          // importData returns the number of imported titles; for example, 12 becomes "12 "
          // followed by the localized "Titel_importiert." text.
          int counter = bibtexImport.importData(importFile);
          informAboutResult(counter + " " + getAppResStr("Titel_importiert."));
        } catch (IOException e) {
          Logger.getInstance().error(getClass(), e);
          informAboutResult(e.getMessage());
        }
      }
    };
    thread.start(runnable);
    super.act();
  }
  
  /**
   * Messages reach the user only when the owner frame implements MessageReceiver; otherwise they
   * are dropped.
   */
  protected void informAboutResult(String message) {
    if (ownerFrame instanceof MessageReceiver) {
      ((MessageReceiver) ownerFrame).receive(message);
    }
  }

}

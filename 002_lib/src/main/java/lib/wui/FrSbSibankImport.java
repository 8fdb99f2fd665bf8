/*
 * Dialog that imports student records from a Sibank CSV file. The constructor builds the form with
 * the student file, image folder and common import options. If the reader table already holds
 * entries, it also presets the crossover box from their external ids. isInputAccepted checks the
 * file and the shared SibankImport validates its content before act may run. act then runs the
 * import on an interruptible worker thread and passes dialogs and messages back to the Swing event
 * thread.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.SibankImport;
import lib.data.A;
import lib.data.DoLeser;

public final class FrSbSibankImport extends LeserImportDialog {
  private static final String[] charsetOptions = { "UTF8", "Cp1252", "Unicode"};
  
  /**
   * Single importer created in the constructor and shared by the content check in isInputAccepted
   * and the run started in act.
   */
  private SibankImport sibankImport;
  /**
   * Assigned in isInputAccepted only after the file name is known to be non-empty, then used for
   * the existence test.
   */
  private File importFile;
  
  public FrSbSibankImport(Frame ownerFrame) {
    super(ownerFrame);
    setTitle(getAppResStr(getAppResStr("Sibank-Import")));
    newPanel();

    currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus") + " Sibank.");
    currentAttributeList.appendInfoLine(getAppResStr("Bestehende_Eintraege_werden_durch_Vergleich_der_Identnummer_id-identifiziert."));
    currentAttributeList.appendInfoLine(" ");
    schuelerDatenFile = addFileSpec(getAppResStr("Schueler-Datei"), Parameter.SCHUELER_IMPORT_FILE);
    addImageDirectory();
    currentAttributeList.appendInfoLine(" ");
    addCommenUIElements("sibank");

    sibankImport = new SibankImport(GlobalInWui.getInstance());
    
    // The preset runs only if Leser has at least one row, and then selects crossover exactly when
    // no row has an ExternId matching both conditions. Example: a single reader with ExternId S123
    // is found, so crossover is cleared. If every ExternId is empty or contains Import, nothing is
    // found and crossover is selected.
    if (crossover != null) {
    	try {
          Statement st = Global.getInstance().getConnection().createStatement();
    	  ResultSet rs = st.executeQuery("select LeserNi from Leser");
    	  if (rs.next()) {
    		DoLeser doLeser = new DoLeser();
    		WhereCondition wc = new WhereCondition(doLeser);
    		wc.append(A.EXTERN_ID, "not like", "%Import%");
        	wc.append(A.EXTERN_ID, "<>", "");
    		// Running this second query on the same Statement closes the first ResultSet, so only
    		// the reassigned rs is closed below.
    		rs = st.executeQuery("select ExternId from Leser where " + wc.toString());
    		crossover.setSelected(!rs.next());
    	  }
    	  rs.close();
    	  st.close();
    	} catch (SQLException e) {
    		Logger.getInstance().error(this.getClass(), e);
    	}
    }
    
    creationEnding();
  } // ende constructor

  @Override
  protected void setFilePath() {
    setFilePath(Global.getEigeneDateien());
  }

  @Override
  protected void setFilePath(String dir) {
    // Only a field that does not already point at an existing file gets the default
    // Schuelerdaten.csv in the given folder, so a valid choice survives later calls.
    if (!schuelerDatenFile.isExisting()) {
      schuelerDatenFile.setFilePath(dir + File.separatorChar + "Schuelerdaten.csv");
    }
  }
  
  protected boolean isInputAccepted() {
    if (schuelerDatenFile.getFileName().length() == 0) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    this.importFile = new File(schuelerDatenFile.getFileName());
    if (!importFile.exists()) {
      schuelerDatenFile.selectAll();
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    // checkSchuelerFile yields null for a usable file. Any other text is shown after the
    // importer's description of what is missing, and the dialog stays open.
    String checkMessage = sibankImport.checkSchuelerFile(schuelerDatenFile.getFileName(), schuelerDatenFile.getCharset());
    if (checkMessage != null) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(sibankImport.getMessageWhatsMissing() + " \n\n" + checkMessage);
      return false;
    }
    // closeFrames is tried last, after all file checks pass. A false result blocks act just like a
    // failed check.
    if (!closeFrames()) {
      return false;
    }
    return true;
  }

  @Override
  protected void act() {
    addCommonImportParameters(sibankImport);
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
    sibankImport.setAliveConfirmer(thread);
    sibankImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
    CoreRunnable runnable = new CoreRunnable() {
      public void runCore(DataObjectConstructionDetails docd) throws Exception {
        sibankImport.setDataObjectConstructionDetails(docd);
        try {
          sibankImport.importSchueler(schuelerDatenFile.getFileName(), imageDirectory.getFileName());
          // Follow-up work needs the import thread still alive, so an interrupted run skips
          // afterImport and the message to the owner.
          if (thread.isAlive()) {
            afterImport(sibankImport);
            if (ownerFrame instanceof MessageReceiver) {
              // Posted with invokeLater so the owner frame receives the import summary on the
              // Swing event thread instead of the worker.
              EventQueue.invokeLater(new Runnable(){
      				public void run() {
      					((MessageReceiver)ownerFrame)
      						.receive(sibankImport.getImportInformation());
      				}
      			});	
            }
          }
        } catch (CSVImport.NoDataFoundException e) {
          // A file with no data ends the worker without rethrowing, and the warning with the
          // exception message is shown on the event thread.
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              StandardDialog.presentText(ownerFrame, new String[] {"Import konnte nicht durchgeführt werden.", "Ursache:", e.getMessage()}, "Warnhinweis");
            }
          });
        }
      }
    };
    thread.start(runnable);
    // Called right after start, so it runs while the import may still be in progress.
    super.act();
  } // end act()

  public String getSchuelerDatenFile() {
    return schuelerDatenFile.getFileName();
  }
  // end class  

}

/*
 * Imports pupil data from one ASV-Bayern CSV file into the reader records. The constructor lays
 * out the file field and the shared import options, and presets the crossover option from the
 * existing readers. On confirmation, isInputAccepted validates the file, and act runs
 * AsvBayernImport on a GenericInterruptibleThread. Progress is shown in the thread's controller
 * frame, and results go back to the owner frame on the event thread.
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

import lib.common.AsvBayernImport;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoLeser;

public final class FrSbASVBayernImport extends LeserImportDialog
{

  public FrSbASVBayernImport(Frame ownerFrame)
  {
    super(ownerFrame);
    
    setTitle(getAppResStr(getAppResStr("ASV-Bayern-Import")));
      
    newPanel(); 
    currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus")+" ASV-Bayern.");
    currentAttributeList.appendInfoLine(getAppResStr("Bestehende_Eintraege_werden_ueber_das_Ordnungsmerkmal_identifiziert."));
    currentAttributeList.appendInfoLine(" ");

    // The file field is tied to Parameter.SCHUELER_IMPORT_FILE. Validation, setFilePath and the
    // import all read the file name from it.
    schuelerDatenFile=addFileSpec(getAppResStr("Schueler-Datei"),Parameter.SCHUELER_IMPORT_FILE);
    
    currentAttributeList.appendInfoLine(" ");

    addCommenUIElements("asvbayern");
    
    asvBayernImport=new AsvBayernImport(GlobalInWui.getInstance());
    
    // Presets crossover only when the Leser table has at least one row. It is then selected
    // exactly when the query, built from two external-id conditions (not like %Import%, not
    // empty), finds no reader. With an empty table the option keeps its default.
    if (crossover!=null)
      try
      {
        Statement st=Global.getInstance().getConnection().createStatement();
        ResultSet rs=st.executeQuery("select LeserNi from Leser");
        if (rs.next())
        {
          DoLeser doLeser=new DoLeser();
          WhereCondition wc=new WhereCondition(doLeser);
          wc.append(A.EXTERN_ID,"not like","%Import%");
          wc.append(A.EXTERN_ID,"<>","");
          rs=st.executeQuery("select ExternId from Leser where "+wc.toString());
          crossover.setSelected(!rs.next());
        }
        rs.close();
        st.close();
      }
      catch(SQLException e)
      {
        // A database error is only logged; crossover is left unchanged and the dialog is still
        // finished.
        Logger.getInstance().error(getClass(),e);
      }
      
    creationEnding();
  }
  
  protected void setFilePath()
  {
    setFilePath(Global.getEigeneDateien());
  }
  
  /**
   * Fills in a default only when the field does not already name an existing file, and the name
   * depends on the language. For example, dir /home/u gives /home/u/Schuelerdaten.csv in German
   * and /home/u/userdata.csv otherwise.
   */
  protected void setFilePath(String dir)
  {
    if (!schuelerDatenFile.isExisting())
      schuelerDatenFile.setFilePath(dir+File.separator+
        (Global.isGerman()?"Schuelerdaten.csv":"userdata.csv")
      );
  }
  
  /**
   * Checks in order that a name is given, the file exists, the importer accepts the content with
   * the chosen charset, and the other frames can be closed. The first failure focuses the field,
   * keeps a message and returns false.
   */
  protected boolean isInputAccepted() 
  {
    if (schuelerDatenFile.getFileName().length()==0)
    {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    importFile=new File(schuelerDatenFile.getFileName());
    if (!importFile.exists())
    {
      schuelerDatenFile.selectAll();
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }

    // A non-null result describes the problem and is shown after the importer's text on what is
    // missing.
    String checkMessage=asvBayernImport.checkSchuelerFile(schuelerDatenFile.getFileName(),schuelerDatenFile.getCharset());
    if (checkMessage!=null)
    {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(asvBayernImport.getMessageWhatsMissing()+" \n\n"+checkMessage);
      return false;
    }

    // When closeFrames does not succeed, the dialog stays open and nothing is imported.
    if (!closeFrames())
      return false;
    
    return true;
  }
  
  /**
   * The common parameters are passed before the thread starts. super.act() runs right after start,
   * so it does not wait for the import.
   */
  protected void act()
  {    
    addCommonImportParameters(asvBayernImport);
    
    thread=new GenericInterruptibleThread(GlobalInWui.getInstance(),"Schüler-Import");
    // The thread serves as the importer's alive confirmer, and its controller frame presents
    // status text while the file is read.
    asvBayernImport.setAliveConfirmer(thread);
    asvBayernImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
    
    CoreRunnable runnable=new CoreRunnable()
    {
      public void runCore(DataObjectConstructionDetails docd) throws Exception
      {
        asvBayernImport.setDataObjectConstructionDetails(docd);
        try
        {
          asvBayernImport.importSchueler(schuelerDatenFile.getFileName());
          // afterImport and the report to the owner happen only if the thread is still alive after
          // importSchueler returns.
          if (thread.isAlive())
          {
            afterImport(asvBayernImport);
            // The report is posted to the AWT event thread because runCore runs on the worker
            // thread; owners that are not MessageReceivers get no report.
            if (ownerFrame instanceof MessageReceiver)
              EventQueue.invokeLater(new Runnable()
                {
                  public void run() 
                  {
                    ((MessageReceiver)ownerFrame).receive(asvBayernImport.getImportInformation());
                  }
                });
            
          }
        }
        catch (CSVImport.NoDataFoundException e1)
        {
          // A file without data ends the run with a warning dialog on the event thread. Other
          // exceptions propagate out of runCore.
          EventQueue.invokeLater(new Runnable()
            {
              public void run() 
              {
                StandardDialog.presentText(ownerFrame, new String[] 
                  {"Import konnte nicht durchgeführt werden.","Ursache:",e1.getMessage()},
                  "Warnhinweis");
              }
            });
        }
      }
    };
    
    thread.start(runnable);
    super.act();
  }
  
  public String getSchuelerDatenFile()
  {
    return schuelerDatenFile.getFileName();
  }
  
  private AsvBayernImport asvBayernImport;
  private File importFile;

}

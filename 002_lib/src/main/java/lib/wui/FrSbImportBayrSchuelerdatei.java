/*
 * Lets the user pick a student export text file and choose whether the student ID is copied into
 * the card barcode, then runs the import on a background thread. The constructor builds the form
 * and the importer. isInputAccepted checks the file name, the file's existence and its content,
 * then closes other frames. act starts an interruptible thread whose core calls the importer and
 * then afterImport. schuelerDatenFile, idInBarcode and thread are inherited fields that these
 * steps share.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.BayerSchuelerDatImport;
import lib.common.Parameter;

public final class
	FrSbImportBayrSchuelerdatei extends LeserImportDialog
{
	private BayerSchuelerDatImport schuelerImport;
	private JFileChooser dirChooser;
	private MustCheckBox barcodeReplace;
	private File importFile;
	
	public
		FrSbImportBayrSchuelerdatei(Frame ownerFrame)
	{
		super(ownerFrame);
	
		setTitle(getAppResStr("Import_Bayerische_Schuelerdatei"));
		
		newPanel();
		currentAttributeList.appendTopic("Importiert Schüler-Daten aus der Bayerischen Schülerdatei.");

		currentAttributeList.appendInfoLine("Bestehende Einträge werden durch Vergleich von SCHUELER_ID oder FAMILIENNAME, VORNAMEN und GEBURTSDATUM identifiziert.");
		currentAttributeList.appendInfoLine(" ");

		schuelerDatenFile = addFileSpec("Schüler-Datei", Parameter.SCHUELER_IMPORT_FILE);
		
		currentAttributeList.appendInfoLine(" ");
		idInBarcode = createCheckBox("ID-Übernahme", Parameter.SCHUELER_ID_IN_AUSWEIS_NR, "Schüler-ID in Ausweis-Nr. (Barcode) übernehmen");
		
		barcodeReplace = createCheckBox("Bestehende ersetzen");
		// barcodeReplace starts enabled only if idInBarcode is selected, and the listener below
		// re-applies this on every state change, so the two always match.
		barcodeReplace.setEnabled(idInBarcode.isSelected());
		idInBarcode.addItemListener(new ItemListener()
			{public void
		itemStateChanged(ItemEvent e){barcodeReplace.setEnabled(idInBarcode.isSelected());}});
				
		addCommenUIElements("baySD");

		schuelerImport = new BayerSchuelerDatImport(GlobalInWui.getInstance());
		
		creationEnding();
	} // Konstruktor
	
	protected void
		setFilePath(String workingDir)
	{
		// A default name is filled in only when the current entry does not exist; for example,
		// workingDir /data gives /data/Schuelerdatei-Export.txt.
		if (!schuelerDatenFile.isExisting())
		{
			schuelerDatenFile.setFilePath(workingDir+File.separatorChar+"Schuelerdatei-Export.txt");
		}
	}

	protected boolean
		isInputAccepted()
	{
		// Checks run in order: empty name, missing file, then a content check by the importer.
		// Each failure keeps the dialog open with a message, and every check but the closeFrames
		// step below first focuses the file field.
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

		// checkSchuelerFile returns null when the file is usable; otherwise its text is shown
		// after the importer's description of what is missing.
		String msg=schuelerImport.checkSchuelerFile(schuelerDatenFile.getFileName());
		if (msg!=null)
		{
			schuelerDatenFile.requestFocusInWindow();
			setMessageToKeep(schuelerImport.getMessageWhatsMissing()+" \n\n"+msg);
			return false;
		}
				
		// Other frames are closed only after the file has passed every check, and a refusal here
		// still keeps the dialog open.
		if (!closeFrames())
		{
			return false;
		}

		return true;
	}
		
	protected void
		act()
	{
		// Common parameters reach the importer before the thread exists, and the importer is wired
		// to the new thread for liveness checks and status output before start.
		addCommonImportParameters(schuelerImport);
		
		thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
		
		schuelerImport.setAliveConfirmer(thread);
		schuelerImport.setStatusInfoPresenter(thread.getThreadControllerFrame());

		CoreRunnable coreRunnable = new CoreRunnable()
		{
			public void
				runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception
			{
				schuelerImport.setDataObjectConstructionDetails(dataObjectConstructionDetails);
				
				try
				{
					schuelerImport.importFromTextFile
					(schuelerDatenFile.getFileName(),
					 idInBarcode.isSelected(),
					 barcodeReplace.isSelected());
					
					// afterImport runs only if the thread still reports itself alive after the
					// import returns.
					if (thread.isAlive())
					{
						afterImport(schuelerImport);
					}
				}
				catch (CSVImport.NoDataFoundException ex)
				{
					// An import that finds no data is shown as a warning dialog; any other
					// exception is not caught here and leaves runCore.
					StandardDialog.presentText(ownerFrame,
							new String[]{"Import konnte nicht durchgeführt werden.", "Ursache:", ex.getMessage()},
							"Warnhinweis");
				}
			}
		};
		
		thread.start(coreRunnable);
		
		super.act();
	}

	/** Übergibt die angegebene Schuelerdatei.
	 */
	public String
		getSchuelerDatenFile()
	{
		// Returns the current text of the file field, not the File checked in isInputAccepted.
		return schuelerDatenFile.getFileName();
	}

}

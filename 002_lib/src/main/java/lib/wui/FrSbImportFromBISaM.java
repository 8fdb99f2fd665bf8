/*
 * Lets the user pick an .FDB database file and imports titles from it on a background thread; this
 * needs the org.firebirdsql JDBC driver, as ImportFromBISaM.isAvailable reports. The driver check
 * runs once at construction to set a message, and again in isInputAccepted, which explains how to
 * supply the driver before it checks the file. act creates a new thread and a new importer on
 * every run and sends the title count or an error text to the owner frame when it is a
 * MessageReceiver.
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
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;

import lib.common.Global;
import lib.common.ImportFromBISaM;
import lib.common.Parameter;

/** Import von Titeln aus BISaM-Daten-Datei,
 *  welche im FDB-Format vorliegen müssen.
 */
public final class
	FrSbImportFromBISaM extends ParameterDialogWithStorage
{
	private FileSpecification fileSpec;
	private File importFile;
	
	public
		FrSbImportFromBISaM(Frame ownerFrame)
	{
		super(ownerFrame, Parameter.getInstance());
		
		setTitle(getAppResStr("BISaM-Import"));
		
		newPanel();
		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_BISaM"));
		
		currentAttributeList.appendInfoLine(" ");
		
		fileSpec = new FileSpecification(ownerFrame, "C:\\Temp\\BISAM_SQL.FDB");
		fileSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));
		fileSpec.setFilter(new GenericFileFilter("FDB"));
		
		creationEnding();
		
		if (!ImportFromBISaM.isAvailable())
		{
			setMessageToKeep(getAppResStr("JDBC-Treiber_fehlt")+": org.firebirdsql.jdbc.FBDriver");
		}
	}
	
	protected boolean
		isInputAccepted()
	{
		// The driver check comes first, so no file checks run while the driver is missing. The
		// dialog names the jar and the target path; for example, working dir /app shows /app/lib/,
		// followed by the restart hint.
		if (!ImportFromBISaM.isAvailable())
		{
			StandardDialog.presentText(ownerFrame,
					new String[]{getAppResStr("JDBC-Treiber_fehlt")+": org.firebirdsql.jdbc.FBDriver",
							getAppResStr("Bitte_besorgen_Sie_sich")+" jaybird-full-3.0.6.jar",
							getAppResStr("und_speichern_Sie_die_Datei_in"),
							Global.getWorkingDirAbsolutPath()+File.separatorChar+"lib"+File.separatorChar+",",
							getAppResStr("starten_Sie_Perpustakaan_neu"),
							getAppResStr("und_rufen_diese_Funktion_nochmal_auf.")
					});
			setMessageToKeep(getAppResStr("JDBC-Treiber fehlt: org.firebirdsql.jdbc.FBDriver"));
			return false;
		}
		if (fileSpec.getFileName().length()==0)
		{
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		// importFile is kept in a field because the import thread started in act reads it.
		importFile=new File(fileSpec.getFileName());
		if (!importFile.exists())
		{
			fileSpec.selectAll();
			fileSpec.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}

		return true;
	}
		
	protected void
		act()
	{
		saveValues();
		
		// The thread and the importer are local and new on every act, and the importer reports to
		// this thread's controller frame.
		GenericInterruptibleThread thread=new GenericInterruptibleThread(GlobalInWui.getInstance(), "BISaM-Import");
		
		final ImportFromBISaM bISaMImport=new ImportFromBISaM(thread.getThreadControllerFrame());
		
		CoreRunnable coreRunnable = new CoreRunnable()
		{
			public void
			runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception
			{
				try
				{
					bISaMImport.importData(importFile);
					informAboutResult
					(bISaMImport.getImportAmount()+" "+getAppResStr("Titel_importiert."));
				}
				catch (ClassNotFoundException ex)
				{
					// Driver and SQL failures are logged and reported to the owner frame; any
					// other exception leaves runCore.
					Logger.getInstance().error(getClass(), ex);
					informAboutResult(ex.getMessage());
				}
				catch (SQLException ex)
				{
					Logger.getInstance().error(getClass(), ex);
					informAboutResult(ex.getMessage());
				}
			}
		};
		
		thread.start(coreRunnable);
		
		super.act();
	}
	
	protected void
		informAboutResult(String name)
	{
		if (ownerFrame instanceof MessageReceiver)
		{
			((MessageReceiver) ownerFrame).receive(name);
		}
	}
}

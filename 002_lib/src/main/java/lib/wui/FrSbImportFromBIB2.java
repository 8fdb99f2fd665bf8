/*
 * Lets the user pick an .mdb database file, choose which source columns hold the media barcode and
 * the card number, and enter a user and a password, then imports titles on a background thread.
 * isInputAccepted checks the file and lazily creates one thread and one importer, which it uses to
 * test the connection. act reuses both, so it depends on isInputAccepted having run first. The
 * title count or an error message goes to the owner frame when that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.util.KeyValuePairNum;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.VariableChoiceNumKey;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;

import lib.common.ImportFromBIB2;
import lib.common.Parameter;

/** Import von Titeln aus BIB2-Daten-Datei,
 *  welche im MDB-Format vorliegen müssen.
 */
public final class
	FrSbImportFromBIB2 extends ParameterDialogWithStorage
{
	private FileSpecification fileSpec;
	private File importFile;
	private VariableChoiceNumKey variant;
	private VariableChoiceNumKey variantAusweisnr;
	private MustTextField user;
	private MustPasswordField password;
	/**
	 * Created once in isInputAccepted and kept for later calls, together with bIB2Import, which
	 * reports to this thread's controller frame.
	 */
	private GenericInterruptibleThread thread;
	private ImportFromBIB2 bIB2Import;
	
	public
		FrSbImportFromBIB2(Frame ownerFrame)
	{
		super(ownerFrame, Parameter.getInstance());
		
		setTitle(getAppResStr("BIB2-Import"));
		
		newPanel();
		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_BIB2"));
		
		currentAttributeList.appendInfoLine(" ");
		
		fileSpec = new FileSpecification(ownerFrame, "C:\\Temp\\BIB2.mdb");
		fileSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));
		fileSpec.setFilter(new GenericFileFilter("mdb"));

		// Every key is 0, so only the selected index tells importData which column holds the
		// barcode; the default index 1 picks MCODE.
		variant = createChoice(getAppResStr("Medien-Barcode"),
				new KeyValuePairNum[] {
				  new KeyValuePairNum(0, "INVID"),
				  new KeyValuePairNum(0, "MCODE"),
				  new KeyValuePairNum(0, "MARK")
				});
		setToolTipText("Name der Spalte in BIB2, in der der Medien-Barcode hinterlegt ist");
		variant.setSelectedIndex(1);
		
		// Uses the same scheme as variant: index 0 is USERID and the default index 1 is UCODE.
		variantAusweisnr = createChoice(getAppResStr("Ausweis-Nr"),
				new KeyValuePairNum[] {
				  new KeyValuePairNum(0, "USERID"),
				  new KeyValuePairNum(0, "UCODE")
				});
		setToolTipText("Name der Spalte in BIB2, in der die Ausweis-Nr. hinterlegt ist");
		variantAusweisnr.setSelectedIndex(1);
		
		user=createTextField(getTranslation("TEXT_USER_ID"), 20);
		optional();
		password=createPasswordField(getTranslation("TEXT_PASSWORD"), 20);
		optional();
		
		creationEnding();
	} // Konstruktor
	
	protected boolean
		isInputAccepted()
	{
		if (fileSpec.getFileName().length()==0)
		{
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
			return false;
		}
		importFile=new File(fileSpec.getFileName());
		if (!importFile.exists())
		{
			fileSpec.selectAll();
			fileSpec.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
			return false;
		}
		
		if (thread==null)
		{
			thread=new GenericInterruptibleThread(GlobalInWui.getInstance(), "BIB2-Import");
		}
		if (bIB2Import==null)
		{
			bIB2Import=new ImportFromBIB2(thread.getThreadControllerFrame());
		}
		// The connection is tried before the dialog closes; a non-null result is the error text
		// and keeps the dialog open.
		String msg=bIB2Import.connectionSuccessful(importFile, user.getText(), password.getPasswordText());
		if (msg!=null)
		{
			setMessageToKeep(msg);
			return false;
		}

		return true;
	}

	protected void
		act()
	{
		// saveValues runs before the thread starts, so the settings are stored even if the import
		// later fails.
		saveValues();
		
		CoreRunnable coreRunnable = new CoreRunnable()
		{
			public void
			runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception
			{
				try
				{
					thread.getThreadControllerFrame().toFront();
					bIB2Import.importData(variant.getSelectedIndex(), variantAusweisnr.getSelectedIndex());
					// For example, an import of 42 titles reports "42 " followed by the translated
					// Titel_importiert. text.
					informAboutResult
					(bIB2Import.getImportAmount()+" "+getAppResStr("Titel_importiert."));
				}
				catch (ClassNotFoundException ex)
				{
					// Driver and SQL failures are logged and their message is sent to the owner
					// frame; any other exception leaves runCore.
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
		// An owner frame that is not a MessageReceiver receives no result at all.
		if (ownerFrame instanceof MessageReceiver)
		{
			((MessageReceiver) ownerFrame).receive(name);
		}
	}
}

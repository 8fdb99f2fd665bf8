/*
 * Imports loans from a text file whose lines hold four semicolon-separated fields, as the info
 * lines show with an example. The file is chosen through addFileSpec under the KURSE_IMPORT_FILE
 * parameter. isInputAccepted requires a non-empty name that exists on disk and stores it in
 * importFile. act wires one AusleiheImport instance to a new interruptible thread. Inside a
 * CoreRunnable, it passes the construction details to the importer and reads the file with the JVM
 * default charset.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;

import lib.common.AusleiheImport;
import lib.common.Global;
import lib.common.Parameter;

public final class FrSbAusleiheImportAllgemein extends LeserImportDialog {
	private AusleiheImport ausleiheImport;
	private FileSpecification2 inputFile;
	/**
	 * Set by isInputAccepted on each successful check.
	 */
	private File importFile;

	public FrSbAusleiheImportAllgemein(Frame ownerFrame) {
		super(ownerFrame);
		setTitle(getAppResStr("Allgemeiner_Ausleihe-Import"));
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Allgemeiner_Ausleihe-Import"));
		currentAttributeList.appendInfoLine(getAppResStr("Medien-Barcode")
				+ ";" + getAppResStr("Ausweis-Nummer")
				+ ";" + getAppResStr("Ausleihe")
				+ ";" + getAppResStr("Rueckgabe"));
		// The sample line shows the field order: media barcode, card number, loan date, return
		// date, with dates as yyyy-MM-dd.
		currentAttributeList.appendInfoLine(getAppResStr("z.B.") + " 022068;046411;2021-06-16;2021-07-12");
		currentAttributeList.appendInfoLine(" ");
		inputFile = addFileSpec("Datei", Parameter.KURSE_IMPORT_FILE);
		currentAttributeList.appendInfoLine(" ");

		ausleiheImport = new AusleiheImport(GlobalInWui.getInstance());

		creationEnding();
	}

	/**
	 * Extensions the file chooser offers for this import.
	 */
	protected String[] getFileExtensions() {
		return new String[] { ".dat", ".txt", ".csv" };
	}

	/**
	 * Proposes a default only when the current entry does not point to an existing file. For
	 * example, dir "/home/u" gives "/home/u/Ausleihe.csv" on a system whose separator is '/'.
	 */
	protected void setFilePath(String dir) {
		Global.getEigeneDateien();
		if (!inputFile.isExisting()) {
			inputFile.setFilePath(new StringBuilder().append(dir).append(File.separatorChar)
					.append("Ausleihe.csv").toString());
		}
	}

	@Override
	protected boolean isInputAccepted() {
		// Rejects an empty file name before any File object is built.
		if (inputFile.getFileName().length() == 0) {
			inputFile.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden")); //$NON-NLS-1$
			return false;
		}
		importFile = new File(inputFile.getFileName());
		if (importFile.exists() == false) {
			schuelerDatenFile.selectAll();
			inputFile.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		// Assigned to the inherited thread field, so a new thread replaces the previous one on
		// every act.
		thread = new GenericInterruptibleThread(GlobalInWui.getInstance(),
				getAppResStr("Allgemeiner_Ausleihe-Import"));
		ausleiheImport.setAliveConfirmer(thread);
		ausleiheImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd) throws Exception {
				// The construction details arrive only when the thread runs, so they are handed to
				// the importer before the import call that depends on them.
				ausleiheImport.setDataObjectConstructionDetails(docd);
				// Decoding uses the platform default charset, so a file saved in another encoding
				// may come out with altered characters.
				ausleiheImport.importFromTextFile(inputFile.getFileName(), Charset.defaultCharset());
			}
		};
		thread.start(runnable);
		super.act();
	}
}

/*
 * Lets the user pick a folder of reader images and assigns them to readers in a background thread.
 * The info lines list the accepted file-name layouts. isInputAccepted rejects an empty or
 * non-existent path before act runs. act wires the single ReaderImagesAssignment to a fresh thread
 * and copies from the chosen folder into ParamLoc's image directory. Unless the run was cancelled,
 * it then reports the number of assigned images in the main menu.
 */
package lib.wui;

import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParamDirectorySpecification2;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.io.File;

import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.ReaderImagesAssignment;

public final class FrSbAssignReaderImages extends ParameterDialogWithStorage {
	private ParamDirectorySpecification2 importDir;
	/**
	 * Created once in the constructor and reused. Each act call rewires it to the new thread.
	 */
	private ReaderImagesAssignment imgAssign;
	private File file;
	/**
	 * Kept as a field because the runnable checks its controller frame for cancellation after the
	 * assignment returns.
	 */
	private GenericInterruptibleThread thread;

	public FrSbAssignReaderImages(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		setTitle(getAppResStr("Bilder_Lesern_zuordnen"));
		newPanel();

		importDir = createDirectorySpecification2(getAppResStr("Bilder-Ordner"), Parameter.READER_IMAGE_DIR);

		currentAttributeList.appendInfoLine("");
		currentAttributeList.appendInfoLine(getAppResStr("Unterstuetzter_Aufbau_der_Bild-Dateien") + ":");
		currentAttributeList.append("", getAppResStr("Ausweis-ID.jpg"));
		currentAttributeList.append("", getAppResStr("Nachname_Vorname_Geburtsdatum.jpg") + " (yyyy-MM-dd)");
		currentAttributeList.append(""
				, "(" +getAppResStr("statt_jpg_sind_auch_andere_Grafik-Endungen_erlaubt") + ")");

		imgAssign = new ReaderImagesAssignment(GlobalInWui.getInstance());

		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		// An empty path keeps focus on the folder field and leaves a lasting message, and act is
		// not reached.
		if (importDir.getFileName().length() == 0) {
			importDir.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Ordner_muss_angegeben_werden")); //$NON-NLS-1$
			return false;
		}
		file = new File(importDir.getFileName());
		// File.exists is true for a plain file as well as a folder, so this step rejects only a
		// path that is absent or not accessible.
		if (file.exists() == false) {
			importDir.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		thread = new GenericInterruptibleThread(
				GlobalInWui.getInstance(), getAppResStr("Bilder_Lesern_zuordnen"));
		imgAssign.setAliveConfirmer(thread);
		imgAssign.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The source folder comes from the field and the target from ParamLoc, both read
				// when the worker runs.
				ReaderImagesAssignment.Result result = imgAssign.assignFromDirectory(
						importDir.getFileName(), ParamLoc.getImageDirectoryPath());
				// If the user cancelled, no count message is set, even though a partial result may
				// exist.
				if (!thread.getThreadControllerFrame().isToCancel()) {
					Main.getMainMenu().setMessageToKeep(
						new StringBuilder().append(result.importCount).append(" ").append(
								getAppResStr("Bilder_zugeordnet")).append(".").toString());
				}
			}
		};
		thread.start(runnable);
		// Called right after the thread starts, without waiting for the assignment.
		super.act();
	}
}

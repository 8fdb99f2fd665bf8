/*
 * Imports student data from a CSV export chosen by the user and matches it to reader records. The
 * import runs in a background thread. The constructor runs the whole flow at once: a confirmation
 * dialog, a file chooser, closing two frames, then starting SPlanImport inside a
 * GenericInterruptibleThread. If the user declines, cancels, or a frame will not close, the method
 * returns early and nothing is imported.
 */
package lib.actions;

import de.lorvatra.middle.MustAction;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.StandardDialog;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import lib.common.SPlanImport;
import lib.wui.FrAuslGru;
import lib.wui.FrLeserSl;
import lib.wui.GlobalInWui;

public class SchuelerImportAction extends MustAction {

	private JFrame ownerFrame;

	public SchuelerImportAction(JFrame ownerFrame) {
		this.ownerFrame = ownerFrame;
		runIndividualStuff();
	}

	protected void runIndividualStuff() {
		if (!StandardDialog.generalConfirme(
				ownerFrame, "Leser von S-Plan importieren",
				new String[] { 
					"Importiert Schülerdaten von S-Plan aus einer zu benennenden CSV-Datei.",
					"Schülerliste muss vorher in Excel als CSV-Datei ausgegeben werden.",
					"Abgleich über Schülernummer - Ausweisnummer.", "", 
					"Wollen Sie fortfahren?" })) {
			return;
		}
		JFileChooser fileDialog = new JFileChooser();
		fileDialog.setDialogTitle("SPlan-Schüler-Datei auswählen");
		GenericFileFilter filter = new GenericFileFilter(".csv");
		fileDialog.setFileFilter(filter);
		if (fileDialog.showOpenDialog(ownerFrame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Both the reader list frame and the other frame must close before the import starts. If
		// either closeMainInstance call returns false, the import is abandoned.
		if (!MustFrame.closeMainInstance(FrLeserSl.class)) {
			return;
		}
		if (!MustFrame.closeMainInstance(FrAuslGru.class)) {
			return;
		}
		// Captured as a final local so the anonymous Runnable below can read it.
		final String importFile = fileDialog.getSelectedFile().getPath();
		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
		final SPlanImport sPlanImport = new SPlanImport(thread, GlobalInWui.getInstance());
		// Progress messages from the import appear in the thread's controller frame.
		sPlanImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					sPlanImport.importFromTextFile(importFile);
				} catch (SPlanImport.NoDataFoundException e) {
					// A NoDataFoundException is shown to the user with its message as the cause.
					// Other exceptions are not caught in this runnable.
					StandardDialog.presentText(
							ownerFrame,
							new String[] { 
								"Import konnte nicht durchgeführt werden.",
								"Ursache:", e.getMessage() }, "Warnhinweis");
				}
			}
		};
		thread.start(runnable);
	}

}

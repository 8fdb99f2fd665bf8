/*
 * Runs a matching run against either a URL or a file and then produces a report from the matched
 * identifiers. The radio panel's key picks the source: "U" for the URL text field, "F" for the
 * file field. controlEnabling keeps only the chosen field enabled. It runs when the selection
 * changes and once after the dialog is built. act hands the work to a GenericInterruptibleThread
 * and then posts the match count as a global message. A report is started only when there was no
 * conflict and at least one match, and when that report finishes its output path opens in the
 * browser.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import lib.common.AntolinAbgleichByFile;
import lib.common.AntolinAbgleichHTTP;
import lib.common.Global;
import lib.common.Parameter;
import lib.report.AntolinReport;

public class FrSbAntolinAbgleich extends ParameterDialogWithStorage {
	/**
	 * Holds key "U" or "F". act reads it to decide between the HTTP matcher and the file matcher.
	 */
	private ParamRadioButtonPanel source;
	private MustTextField url;
	private FileSpecification file;
	private MustCheckBox abgleichTitel;

	public FrSbAntolinAbgleich(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		setTitle(getAppResStr("Antolin-Abgleich"));
		newPanel();

		currentAttributeList.appendInfoLine(getAppResStr("Antolin_Info"));
		source = createRadioButtons(getAppResStr("Quelle"), new String[] { "U", "F" }, new String[] {
				getAppResStr("URL"), getAppResStr("Datei") }, Parameter.ANTOLIN_SOURCE);
		url = createTextField(getAppResStr("URL"), Parameter.ANTOLIN_URL, 60);
		file = createFileSpecification(getAppResStr("Datei"), Parameter.ANTOLIN_FILE);

		// Re-evaluates which input is enabled each time the user switches the source.
		source.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlEnabling();
			}
		});

		currentAttributeList.appendInfoLine(getAppResStr("Der_Abgleich_findet_ueber_ISBN_/_EAN_statt"));
		abgleichTitel = createCheckBox(getAppResStr("Titel-Abgleich"), Parameter.ANTOLIN_TITLE, getAppResStr("zusaetzlich_ueber_Autor_und_Titel_abgleichen"));

		creationEnding();

		// Runs after creationEnding so the enabled state matches whichever key is selected once
		// the dialog is fully built.
		controlEnabling();
	}

	/**
	 * Each field is enabled only for its own key. If getSelectedKey returns neither "U" nor "F",
	 * both fields end up disabled.
	 */
	private void controlEnabling() {
		url.setEnabled("U".equals(source.getSelectedKey()));
		file.setEnabled("F".equals(source.getSelectedKey()));
	}

	@Override
	protected boolean isInputAccepted() {
		return super.isInputAccepted();
	}

	@Override
	protected void act() {
		if ("U".equals(source.getSelectedKey())) {
			GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(),
					getAppResStr("Antolin-Abgleich"));
			// The title-match flag is read once here, so the matcher uses the checkbox state from
			// the moment act was called.
			final AntolinAbgleichHTTP abgleich = new AntolinAbgleichHTTP(GlobalInWui.getInstance(), abgleichTitel.isSelected());
			// Connects the matcher to this thread and to its controller frame, so status output
			// goes to the thread's control window.
			abgleich.setAliveConfirmer(thread);
			abgleich.setStatusInfoPresenter(thread.getThreadControllerFrame());
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// The URL text is read inside the worker, at the time the thread actually
						// runs.
						Vector<Identifier> matched = abgleich.go(url.getText());
						Global.getInstance().delegeteGlobalMessage(
								new StringBuilder().append(matched.size()).append(" ").append(getAppResStr("Abgleichung_erfolgt"))
										.toString());
						// With zero matches the message still reads "0 …", but no report is built.
						// A conflict also suppresses the report, whatever the count.
						if (!abgleich.hasConflict() && matched.size() > 0) {
							final AntolinReport report = new AntolinReport(GlobalInWui.getInstance(), matched);
							// The browser is opened only after the report thread signals
							// completion, so the output path already holds the finished report.
							report.addThreadDoneListener(new ThreadDoneListener() {
								public void threadDone(ThreadDoneEvent e) {
									Browser.visitURL(report.getOutputPath());
								}
							});
							report.start();
						}
					} catch (Exception e) {
						Logger.getInstance().error(getClass(), e);
						StandardDialog
								.presentText(
										ownerFrame,
										new String[] { getTranslation("TEXT_NOT_COMPLETED"),
												new StringBuilder().append(getTranslation("TEXT_REASON")).append(":")
														.toString(), e.getMessage() }, getTranslation("TEXT_FAILURE"));
					}
				}
			};
			thread.start(runnable);
		} else {
			GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(),
					"Antolin-Abgleich");
			// Same flow as the URL branch, except the matcher imports from the file name instead
			// of fetching a URL.
			final AntolinAbgleichByFile antolinAbgleich = new AntolinAbgleichByFile(GlobalInWui.getInstance(), abgleichTitel.isSelected());
			antolinAbgleich.setAliveConfirmer(thread);
			antolinAbgleich.setStatusInfoPresenter(thread.getThreadControllerFrame());
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// The file name is read at run time, inside the worker thread.
						Vector<Identifier> matched = antolinAbgleich.importFromTextFile(file.getFileName());
						Global.getInstance().delegeteGlobalMessage(
								new StringBuilder().append(matched.size()).append(" ").append(getAppResStr("Abgleichung_erfolgt"))
										.toString());
						if (!antolinAbgleich.hasConflict() && matched.size() > 0) {
							final AntolinReport report = new AntolinReport(GlobalInWui.getInstance(), matched);
							report.addThreadDoneListener(new ThreadDoneListener() {
								public void threadDone(ThreadDoneEvent e) {
									Browser.visitURL(report.getOutputPath());
								}
							});
							report.start();
						}
					} catch (Exception e) {
						Logger.getInstance().error(getClass(), e);
						StandardDialog
								.presentText(
										ownerFrame,
										new String[] { getTranslation("TEXT_NOT_COMPLETED"),
												new StringBuilder().append(getTranslation("TEXT_REASON")).append(":")
														.toString(), e.getMessage() }, getTranslation("TEXT_FAILURE"));
					}
				}
			};
			thread.start(runnable);
		}
		// Called right after the worker starts, so the dialog's own completion does not wait for
		// the matching or the report.
		super.act();
	}
}

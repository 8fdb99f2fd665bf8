/*
 * Asks the user for a preview day count and a sort order (S or T), then builds a SlowMediaList
 * with those values and starts it. When the list signals it is done, the output file is opened in
 * the browser. If the owner frame is a MessageReceiver, it also gets a message when the list
 * starts and another when it finishes.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.EventQueue;
import java.awt.Frame;

import lib.common.SlowMediaList;

/**
 * This wizzard produces a list of overdue media and opens it in the browser.
 */
public final class FrSbSlowMediaList extends ParameterDialog { 

	private MustIntField previewDays;
	private RadioButtonPanel sort;

	public FrSbSlowMediaList(Frame parent) {
		super(parent);
		
		setImageIcon("hypertext16.png");
		setTitle(getAppResStr("Liste_saeumiger_Medien"));
		newPanel();

		previewDays = createIntField(getAppResStr("Vorschau"));

		// Only the keys "S" and "T" reach SlowMediaList; the labels are display text. Index 0
		// preselects "S".
		sort = new RadioButtonPanel(new String[] { "S", "T" }, new String[] { getAppResStr("Signatur"), getAppResStr("Titel") });
		sort.setSelectedItem(0);
		currentAttributeList.append(getAppResStr("Sortierung"), sort);

		creationEnding();
	}

	/**
	 * Any input is accepted, so act always runs.
	 */
	protected boolean isInputAccepted() {
		return true;
	}

	protected void act() {
		final SlowMediaList list = new SlowMediaList(GlobalInWui.getInstance());
		// The sort key goes first and the day count second.
		list.set(sort.getSelectedKey(), previewDays.getIntValue());
		list.addThreadDoneListener(new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				Browser.visitURL("file://"+list.getOutputPath());
				if (ownerFrame instanceof MessageReceiver) {
					// The listener may fire off the event dispatch thread, so the frame update is
					// queued onto it.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((MessageReceiver) ownerFrame)
									.receive(getAppResStr("Listenerstellung_abgeschlossen"));
						}
					});
				}
			}

		});
		list.start();
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(
					getAppResStr("Listenerstellung_gestartet"));
		}
	}

}

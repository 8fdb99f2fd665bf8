/*
 * Asks for a sort order, then builds the list of available media in a background thread and opens
 * the result in the browser. isInputAccepted always accepts. act starts an AvailableMediaList with
 * the selected key ("S" or "T"). If the owner frame is a MessageReceiver, it receives a "started"
 * message right away and a "finished" message once the list thread reports completion.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.EventQueue;
import java.awt.Frame;

import lib.common.AvailableMediaList;

public final class FrSbAvailable extends ParameterDialog {
	private RadioButtonPanel sort;

	public FrSbAvailable(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("hypertext16.png");
		setTitle(getAppResStr("Liste_verfuegbarer_Medien"));
		newPanel();

		sort = new RadioButtonPanel(
				new String[] { "S", "T" },
				new String[] { getAppResStr("Signatur"), getAppResStr("Titel") });
		// Index 0 preselects key "S", so a user who changes nothing gets the first sort option.
		sort.setSelectedItem(0);
		currentAttributeList.append(getAppResStr("Sortierung"), sort);

		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	protected void act() {
		final AvailableMediaList list =
			new AvailableMediaList(GlobalInWui.getInstance());
		list.set(sort.getSelectedKey());
		list.addThreadDoneListener(new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				Browser.visitURL(new StringBuilder()
					.append("file://").append(list.getOutputPath()).toString());
				if (ownerFrame instanceof MessageReceiver) {
					// The completion message is queued onto the AWT event dispatch thread instead
					// of being delivered from inside threadDone.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((MessageReceiver) ownerFrame).receive(
								getAppResStr("Listenerstellung_abgeschlossen"));
						}
					});
				}
			}
		});
		list.start(); 
		// Sent after start returns. act does not wait for the list to be built.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(getAppResStr("Listenerstellung_gestartet"));
		}
	}
}

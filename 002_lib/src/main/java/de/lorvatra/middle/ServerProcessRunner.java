/*
 * Runs an interruptible process from within its constructor and forwards the process's status
 * texts to an optional receiver, while never asking the process to stop.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public class ServerProcessRunner {

	/**
	 * Uses the global default construction details and no receiver, so status messages are
	 * discarded.
	 */
	public ServerProcessRunner(InterruptibleProcess2 process) {
		this(GlobalStd.INSTANCE_STD, process, null);
	}

	/**
	 * @param process das durchzufuehrende Interruptible
	 * @param messageReceiver der Messagebox die Statusinformationen z.B. Fortschrittsanzeigen mitteilt
	 */
	public ServerProcessRunner(DataObjectConstructionDetails details, InterruptibleProcess2 process, final MessageReceiver messageReceiver) {
		process.perform(details, new AliveConfirmer() {

			@Override
			public boolean isToRun() {
				// Always true, so the process is never told to stop from here.
				return true;
			}

		}, new StatusInfoPresenter() {

			@Override
			public void setStatusInformation(String message) {
				if(messageReceiver != null) {
					messageReceiver.receive(message);
				}
			}

		});

	}


}

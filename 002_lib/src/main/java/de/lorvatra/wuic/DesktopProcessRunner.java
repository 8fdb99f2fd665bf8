package de.lorvatra.wuic;

import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.ThreadDoneListener;

/**
 * Runs an InterruptibleProcess2 on the desktop: in a GenericInterruptibleThread with its
 * controller window; the listener hears of the end (event message = the process's final message).
 * Creating the runner starts the process.
 */
public class DesktopProcessRunner {

	public DesktopProcessRunner(final InterruptibleProcess2 process, ThreadDoneListener listener) {
		final GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWuicStd.getInstanceStd(),
				process.getName());
		thread.addThreadDoneListener(listener);
		thread.start(docd -> {
			process.perform(docd, thread, thread);
			thread.setEventMessage(process.getFinalMessage());
		});
	}
}

package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.SessionResources;

/**
 * Runs a Runnable or a CoreRunnable in the background under a BatchThreadControllerFrame, which
 * shows the status and can cancel it (isToRun turns false).
 */
public class GenericInterruptibleThread extends InterruptibleBatchThread {

	private final BatchThreadControllerFrame threadControllerFrame;
	private Runnable runnable;
	private CoreRunnable coreRunnable;

	public GenericInterruptibleThread(SessionResources sessionResources, String title) {
		super(sessionResources, title);
		threadControllerFrame = new BatchThreadControllerFrame(title);
		setThreadController(threadControllerFrame);
	}

	public BatchThreadControllerFrame getThreadControllerFrame() {
		return threadControllerFrame;
	}

	/** runs the runnable in this thread */
	public void start(Runnable runnable) {
		this.runnable = runnable;
		start();
	}

	/** runs the core runnable in this thread, with the session resources as details */
	public void start(CoreRunnable coreRunnable) {
		this.coreRunnable = coreRunnable;
		start();
	}

	@Override
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		if (coreRunnable != null) {
			coreRunnable.runCore(docd);
		} else {
			runnable.run();
		}
	}
}

package de.lorvatra.middle;

/**
 * A job that runs inside another thread and asks it whether to go on and where to show its
 * status: through an AliveConfirmer and StatusInfoPresenter, or through a ThreadController.
 */
public class InterruptibleProcess implements AliveConfirmer, StatusInfoPresenter {

	protected SessionResources sessionResources;

	private AliveConfirmer aliveConfirmer;
	private StatusInfoPresenter statusInfoPresenter;
	private ThreadController threadController;
	private boolean stopped;

	public InterruptibleProcess() {
	}

	public InterruptibleProcess(SessionResources sessionResources) {
		this.sessionResources = sessionResources;
	}

	public InterruptibleProcess(ThreadController threadController) {
		this.threadController = threadController;
	}

	public void setAliveConfirmer(AliveConfirmer aliveConfirmer) {
		this.aliveConfirmer = aliveConfirmer;
	}

	public void setStatusInfoPresenter(StatusInfoPresenter statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
	}

	/**
	 * Asks the alive confirmer, else the thread controller; true if neither is set.
	 */
	@Override
	public boolean isToRun() {
		boolean toRun;
		if (aliveConfirmer != null) {
			toRun = aliveConfirmer.isToRun();
		} else if (threadController != null) {
			toRun = !threadController.isToCancel();
		} else {
			toRun = true;
		}
		if (!toRun) {
			stopped = true;
		}
		return toRun;
	}

	@Override
	public void setStatusInformation(String statusInformation) {
		if (statusInfoPresenter != null) {
			statusInfoPresenter.setStatusInformation(statusInformation);
		} else if (threadController != null) {
			threadController.setStatusInformation(statusInformation);
		}
	}

	/**
	 * True if the process was told to stop while it ran, so that its result is incomplete.
	 */
	public boolean hasConflict() {
		return stopped;
	}

}

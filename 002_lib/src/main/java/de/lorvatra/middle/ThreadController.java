package de.lorvatra.middle;

/**
 * The cancel flag and status display of a running thread.
 */
public interface ThreadController extends StatusInfoPresenter {

	public boolean isToCancel();

	public void setCancelButtonEnabled(boolean enabled);

	public void taskIsDone();

}

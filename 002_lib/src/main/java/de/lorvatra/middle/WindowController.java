package de.lorvatra.middle;

/**
 * A window that shows when a longer action begins and ends (e.g. a wait cursor).
 */
public interface WindowController extends MessageReceiver {

	public void generalActionBeginnung();

	public void generalActionEnding();

}

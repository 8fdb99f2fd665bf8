package de.lorvatra.middle;

/**
 * Asked by long loops whether they may go on.
 */
public interface AliveConfirmer {

	public boolean isToRun();

}

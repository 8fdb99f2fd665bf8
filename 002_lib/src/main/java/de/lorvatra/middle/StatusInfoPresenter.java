/*
 * Receives status text; InterruptibleThread and InterruptibleProcess forward their status to it.
 */
package de.lorvatra.middle;

public interface StatusInfoPresenter {

	public void setStatusInformation(String statusInformation);

}

package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public interface InterruptibleProcess2 {

	public String getName();

	public void perform(DataObjectConstructionDetails docd, AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter);

	/**
	 * The text shown when the process has ended; null for none.
	 */
	public default String getFinalMessage() {
		return null;
	}

}

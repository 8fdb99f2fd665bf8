package de.lorvatra.dataobj;

import de.lorvatra.util.HintContainer;

public interface DeleteHindranceHint {

	/** @return the reasons that forbid deleting the row, none if it may be deleted */
	public HintContainer getDeletionHindrance(Identifier identifier);

	public boolean isDeletionAllowed(Identifier identifier);
}

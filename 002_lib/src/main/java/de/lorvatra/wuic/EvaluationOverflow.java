package de.lorvatra.wuic;

import java.awt.Frame;

/**
 * Reacts when an evaluation version reaches its maximum of entries.
 */
public interface EvaluationOverflow {

	public void react(Frame ownerFrame);

}

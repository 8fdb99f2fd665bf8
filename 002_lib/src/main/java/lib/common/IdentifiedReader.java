package lib.common;

import lib.data.DoLeser;

/**
 * The reader identified at the counter for the current session.
 */
public class IdentifiedReader extends DoLeser {
	public boolean identified;

	public boolean isIdentified() {
		return identified;
	}

	public void reset() {
		identified = false;
	}
}

/*
 * One method with no arguments and no result, called back.
 */
package de.lorvatra.util;

public interface Callback {
	void callback();
}

package de.lorvatra.middle;

/**
 * Holds resources (statements, files, connections) that free() gives back.
 */
public interface Exemptible {

	public void free();

}

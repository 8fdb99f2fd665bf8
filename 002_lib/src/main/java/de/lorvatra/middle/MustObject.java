package de.lorvatra.middle;

/**
 * Base of objects that hold resources to be freed.
 */
public class MustObject extends ExemptibleManagerImplementation {

}

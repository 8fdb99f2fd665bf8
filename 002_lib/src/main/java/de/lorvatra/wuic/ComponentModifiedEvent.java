package de.lorvatra.wuic;

/**
 * Tells that the user changed the value of a field.
 */
public class ComponentModifiedEvent {

	public ComponentModifiedEvent() {
	}

}

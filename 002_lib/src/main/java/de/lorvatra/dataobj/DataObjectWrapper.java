package de.lorvatra.dataobj;

/**
 * Holds a DataObject that a subclass creates.
 */
public class DataObjectWrapper {

	protected DataObject dataObject;
}

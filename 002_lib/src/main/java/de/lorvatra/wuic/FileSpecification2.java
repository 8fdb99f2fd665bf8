package de.lorvatra.wuic;

/**
 * File specification whose path field offers the recently used paths.
 */
public class FileSpecification2 extends FileSpecification {

	public FileSpecification2(Object owner) {
		super(owner, "", false, true);
	}
}

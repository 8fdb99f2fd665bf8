package de.lorvatra.wuic;

import java.awt.Frame;

/**
 * Directory specification whose path field offers the recently used directories.
 */
public class DirectorySpecification2 extends DirectorySpecification {

	public DirectorySpecification2(Frame owner, String paths) {
		super(owner, "", true);
		setFilePaths(paths);
	}
}

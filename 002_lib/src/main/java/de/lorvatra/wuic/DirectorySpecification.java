/*
 * Fixes a FileSpecification to directory mode: the chooser selects only directories, and
 * isExisting accepts only an existing directory. getFile wraps the typed path.
 */
package de.lorvatra.wuic;

import de.lorvatra.io.MustFile;

import java.awt.Frame;

/**
 * Path field with a chooser for directories.
 */
public class DirectorySpecification extends FileSpecification {

	public DirectorySpecification(Frame owner, String path) {
		super(owner, path, true, false);
	}

	protected DirectorySpecification(Frame owner, String path, boolean withRecentPaths) {
		super(owner, path, true, withRecentPaths);
	}

	public MustFile getFile() {
		return new MustFile(getFileName());
	}
}

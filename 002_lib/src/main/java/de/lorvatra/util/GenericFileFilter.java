/*
 * The constructor normalises the extensions once, so accept() only lower-cases the file name and
 * tests endsWith. Directories always pass, so the chooser can still move between folders.
 * getDescription() joins the patterns, e.g. "*.txt, *.csv".
 */
package de.lorvatra.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one of the given extensions (with or without the dot, any case).
 */
public class GenericFileFilter extends FileFilter {
	private final String[] extensions;

	public GenericFileFilter(String extension) {
		this(new String[] { extension });
	}

	public GenericFileFilter(String[] extensions) {
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			String ext = extensions[i].toLowerCase();
			// "TXT" and ".txt" both become ".txt".
			this.extensions[i] = ext.startsWith(".") ? ext : "." + ext;
		}
	}

	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		for (String ext : extensions) {
			sb.append(sb.length() > 0 ? ", *" : "*").append(ext);
		}
		return sb.toString();
	}
}

package de.lorvatra.util;

import java.io.File;
import java.util.List;

/**
 * Word processing that opens each finished document with the desktop's program for editing.
 */
public class InteractiveWordProcessing extends AbstractWordProcessing {

	protected void showDocuments(List<File> documents) {
		for (File document : documents) {
			Browser.openFile(document.getPath());
		}
	}
}

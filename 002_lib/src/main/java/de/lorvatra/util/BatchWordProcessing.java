package de.lorvatra.util;

import java.io.File;
import java.util.List;

/**
 * Word processing without showing anything: the documents are exported or printed, or else only
 * saved into dataFolder.
 */
public class BatchWordProcessing extends AbstractWordProcessing {

	protected void showDocuments(List<File> documents) {
	}
}

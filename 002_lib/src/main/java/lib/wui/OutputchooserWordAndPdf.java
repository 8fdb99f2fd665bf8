/*
 * Extends the Word-only panel with a third key, F for PDF, and restores the stored choice itself,
 * since the parent's key-taking constructor does not.
 */
package lib.wui;

import lib.common.Parameter;
import lib.common.R;

/**
 * Shows word or pdf print chooser buttons
 * 
 */
public class OutputchooserWordAndPdf extends OutputChooserWordOnly {

	public OutputchooserWordAndPdf() {
		super(new String[] { "W", "D", "F" }, new String[] {
				R.getString("Word-Druck"),
				R.getString("Word-Dokument"),
				R.getString("PDF-CAT-Dokument"),
		});
		setSelectedKey(Parameter.getInstance().getValue(
				Parameter.OUTPUT_PRINTER_WORD));
	}

	public boolean isPdfDocument() {
		return getSelectedKey().equals("F");
	}

}

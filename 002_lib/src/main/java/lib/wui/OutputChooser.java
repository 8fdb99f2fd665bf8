/*
 * Radio panel with four keys: P direct print, W Word printing, D Word document, F PDF document.
 * The start choice comes from the stored parameter, and saveSelection writes the chosen key back
 * to it. When Global.isWordapi() is false, the choice is forced to P whatever was stored.
 */
package lib.wui;

import de.lorvatra.wuic.RadioButtonPanel;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

/**
 * Provides a radiobutton panel to choose output by printer, word printing,
 * pure word or pdf.
 * 
 */
public class OutputChooser extends RadioButtonPanel {

	public OutputChooser() {
		super(new String[] { "P", "W", "D", "F" }, new String[] {
				R.getString("Direkt-Druck"),
				R.getString("Word-Druck"),
				R.getString("Word-Dokument"),
				R.getString("PDF-CAT-Dokument"),
		});
		setSelectedKey(Parameter.getInstance().getValue(
				Parameter.OUTPUT_PRINTER_WORD));
		if (!Global.isWordapi())
			setSelectedKey("P");
	}

	/**
	 * Each is* check compares the selected key with one of the four fixed keys.
	 */
	public boolean isPrinter() {
		return getSelectedKey().equals("P");
	}

	public boolean isWordPrinting() {
		return getSelectedKey().equals("W");
	}

	public boolean isWordDocument() {
		return getSelectedKey().equals("D");
	}

	public boolean isPdfDocument() {
		return getSelectedKey().equals("F");
	}

	public void saveSelection() {
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD,
				getSelectedKey());
	}

}

/*
 * Radio panel limited to Word printing (W) and Word document (D), sharing one stored output
 * parameter with OutputChooser. The second constructor lets a subclass pass its own keys and does
 * not restore the stored choice.
 */
package lib.wui;

import de.lorvatra.wuic.RadioButtonPanel;

import lib.common.Parameter;
import lib.common.R;

/**
 * Provides radiobutton panel with options to output by word printing or word
 * document.
 * 
 */
public class OutputChooserWordOnly extends RadioButtonPanel {

	public OutputChooserWordOnly() {
		super(new String[] { "W", "D" }, new String[] {
				R.getString("Word-Druck"),
				R.getString("Word-Dokument"),
		});
		// The stored key is shared with OutputChooser, so a stored "P" or "F" matches none of
		// these buttons.
		setSelectedKey(Parameter.getInstance().getValue(
				Parameter.OUTPUT_PRINTER_WORD));
	}

	/**
	 * Leaves the selection unset; callers restore it themselves, as OutputchooserWordAndPdf does.
	 */
	public OutputChooserWordOnly(String[] keys, String[] descriptions) {
		super(keys, descriptions);
	}

	public boolean isWordPrinting() {
		return getSelectedKey().equals("W");
	}

	public boolean isWordDocument() {
		return getSelectedKey().equals("D");
	}
	
	public void saveSelection() {
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD,
				getSelectedKey());
	}

}

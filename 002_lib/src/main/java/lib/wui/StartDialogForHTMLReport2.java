/*
 * Extends the HTML report start dialog with an output file field and keeps the parameter store
 * passed to the constructor.
 */
package lib.wui;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.wuic.FileSpecification2;

import java.awt.Frame;

public abstract class StartDialogForHTMLReport2 extends StartDialogForHTMLReport {

	private ParameterStore parameterStore;

	private FileSpecification2 outputFileName;

	public StartDialogForHTMLReport2(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame);
		this.parameterStore = parameterStore;

	}

	/**
	 * The field is appended to currentAttributeList before super.creationEnding() runs, so it is
	 * in place when the base class finishes building the dialog.
	 */
	protected void creationEnding() {
		outputFileName = new FileSpecification2(null);
		outputFileName.addTo(currentAttributeList, getTranslation("TEXT_OUTFILE"));
		super.creationEnding();
	}

	private void saveOutputFile() {
	}

}

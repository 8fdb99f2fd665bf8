/*
 * Base for parameter dialogs that start an HTML report; it sets the hypertext icon. It offers
 * subclasses a combo-box variant whose no-choice entry uses the TEXT_ALL_WITH_BRACKETS translation
 * and counts as no specification. Concrete subclasses must also implement ThreadDoneListener.
 */
package lib.wui;

import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;

public abstract class StartDialogForHTMLReport extends ParameterDialog implements ThreadDoneListener {

	protected HalfDataComboBox.Variant cbVariantIncludingWithout = new HalfDataComboBox.Variant() {
		protected String getNameForNoChoice() {
			return StartDialogForHTMLReport.this.getTranslation("TEXT_ALL_WITH_BRACKETS");
		}

		protected boolean containsNoSpecification() {
			return true;
		}
	};

	protected String fileName;

	public StartDialogForHTMLReport(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("hypertext16.png");
	}
	
}

/*
 * Parameter dialog that collects a loan group, an optional year (Jahrgang) and optional courses,
 * then builds a KataLoanList for the identifiers given to the constructor. The course choice is
 * reloaded whenever the year text changes. The course panel is added only when doKurse reports any
 * record, and the listener fills it only if it exists.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;

import javax.swing.JPanel;

import lib.common.KataLoanList;
import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKurse;

public final class FrSbKataLoanList extends ParameterDialog {

	private Identifier[] identifiers;
	
	/**
	 * This instance is used for the record check, while the course chooser gets its own DoKurse.
	 */
	private DoKurse doKurse = new DoKurse();

	private HalfDataComboBox auslGru;
	private MustTextField jahrgang;
	private KursMultipleChoice kursChoice;
	private JPanel panelKurse;
	
	public FrSbKataLoanList(Frame ownerFrame, Identifier[] identifiers) {
		super(ownerFrame);
		this.identifiers = identifiers;
		setTitle(getAppResStr("Ausgeliehene_Exemplare"));
		newPanel();
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(),
				"AuslGruBz");
		optional();
		jahrgang = createTextField(getAppResStr("Jahrgang"),
						A.JAHRGANG.getLength());
		optional();
		kursChoice = new KursMultipleChoice(new DoKurse(),
                R.getString("Kurse"), false);
        kursChoice.loadValue("", 2);
        // the course panel only exists if there are any courses
        if (doKurse.hasGotAnyRecord() == true) {
            // The panel starts empty and receives the course list only when the year field first
            // changes.
            panelKurse = new JPanel();
            currentAttributeList.appendFullRowSpan(panelKurse);
        }
		jahrgang.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int status) {
				// A year of only blanks counts as empty, so the courses are then loaded with an
				// empty string as at start-up.
				if (FrSbKataLoanList.this.jahrgang.getText().trim().length() > 0) {
					kursChoice.loadValue(jahrgang.getText(), 2);
				} else {
					kursChoice.loadValue("", 2);
				}
				if (panelKurse != null) {
					panelKurse.removeAll();
					panelKurse.add(kursChoice.getKursList());
				}
				// validate lays the dialog out again after the panel's contents are replaced.
				validate();
			}
	    });
		creationEnding();
	}

	protected boolean isInputAccepted() {
		// Every input is accepted, since year and courses are optional and the loan group comes
		// from a combo box.
		return true;
	}
	protected void act() {
		KataLoanList kataLoanList = new KataLoanList(GlobalInWui.getInstance());
		kataLoanList.setAuslGruNi(auslGru.getSelectedIdentifier().getIntIdentifier());
		kataLoanList.setJahrgang(jahrgang.getText());
        kataLoanList.setKurse(kursChoice.getSelectedItems());
		// create receives the identifiers passed to the constructor after all filters have been
		// set.
		kataLoanList.create(identifiers);
	}
}

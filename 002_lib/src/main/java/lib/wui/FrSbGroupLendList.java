/*
 * Dialog for a group lending list, taking a lending group, a year text and a course. Typing in the
 * year refills the course combo with that year's courses. act passes the chosen identifiers and
 * the year text to a GroupLendList and calls its run method directly.
 */
package lib.wui;

import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;

import lib.common.GroupLendList;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKurse;

public final class FrSbGroupLendList extends ParameterDialog {

	private HalfDataComboBox auslGru;
	private MustTextField jahrgang;
	private HalfDataComboBox kurs;
	
	public FrSbGroupLendList(Frame ownerFrame) {
		super(ownerFrame);
		this.setTitle(getAppResStr("Gruppenausleihliste"));
		this.newPanel();
		this.auslGru = this.createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
		this.jahrgang = this.createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength());
		// Hides the year row just added, and the same call below hides the course row.
		this.currentAttributeList.setCurrentRowVisible(false);
		this.kurs = this.createComboBox(getAppResStr("Kurs"), new DoKurse(), "KursBez");
		this.currentAttributeList.setCurrentRowVisible(false);
		
		this.jahrgang.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int changeType) {
				// For the text "10", the course filter is "Jahrgang = '10'". Blank or
				// whitespace-only text fills the combo with null.
				if (jahrgang.getText().trim().length() > 0) {
					// quotes doubled to keep the SQL literal intact
					kurs.fill("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
				} else {
					kurs.fill(null);
				}
			}
		});

		this.creationEnding();
	}
	
	/**
	 * Every input is accepted; no field is checked before act.
	 */
	protected boolean isInputAccepted() { return true; }

	protected void act() {
		GroupLendList groupLendList = new GroupLendList(GlobalInWui.getInstance());
		// The course is passed by its first string identifier, and the year as the raw text.
		groupLendList.set(this.auslGru.getSelectedIdentifier().getIntIdentifier(), this.kurs.getSelectedIdentifier().getStringIdentifier(0), this.jahrgang.getText());
		groupLendList.run();
	}
	
} // FrSbGroupLendList

/*
 * Abstract base for list dialogs that pick readers by reader group, loan group and year/course,
 * and offer checkboxes for the list columns and for page breaks. The constructor runs newPanel,
 * createGUI and creationEnding in that order, so overrides of createGUI add their widgets before
 * the panel is finished.
 */
package lib.wui;

import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoKurse;
import lib.data.DoLeserGru;

/**
 * Selection of Readers.
 */
public abstract class ReaderListActionDialog extends ParameterDialogWithStorage {

	protected HalfDataComboBox		leserGru, 
										auslGru;
	protected KursSelectionPanel		kurse;
	
	protected MustCheckBox	isbn,
									auslDatum,
									anzVerl,
									pageBreak;


	public ReaderListActionDialog(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		newPanel();
		createGUI();
		creationEnding();
	}


	protected void createGUI() {
		leserGru = createComboBox(R.getString("Lesergruppe"), 
				new DoLeserGru(), 
				"LeserGruBz");
		
		auslGru = createComboBox(R.getString("Ausleihgruppe"), 
				new DoAuslGru(), 
				"AuslGruBz");
		
		kurse = new KursSelectionPanel( ownerFrame,
												new DoKurse(),
												"toptext....",
												false);
		currentAttributeList.append(getAppResStr("Jahrgang") + "/" + getAppResStr("Kurse"), kurse);
		
		// The ISBN option exists only for FrSbSlowList; in other subclasses isbn stays null.
		if (this instanceof FrSbSlowList) {
			isbn = createCheckBox(R.getString("ISBN"),
					Parameter.LIST_ISBN,
					R.getString("in_Liste_auffuehren"));
		}
		
		auslDatum= createCheckBox(R.getString("Ausgeliehen"), 
					Parameter.LIST_LOAN_DATE,
					R.getString("in_Liste_auffuehren"));
		
		anzVerl = createCheckBox(R.getString("Verlaengerungen"), 
					Parameter.LIST_PROLONGATIONS,
					R.getString("in_Liste_auffuehren"));

		// Unlike the other checkboxes, this one gets no Parameter key, so its state is read from
		// and written back to Parameter explicitly.
		pageBreak = createCheckBox(R.getString("Neue_Seite"), 
					R.getString("Bei_Aenderung_Ausleihgruppe_neue_Seite"));
		pageBreak.setSelected(Parameter.getInstance().isPageBreakOnLoanGroup());
	}


	protected void act() {
		// The page-break choice is stored before super.act runs.
		Parameter.getInstance().setPageBreakOnLoanGroup(pageBreak.isSelected());
		super.act();
	}
			 	
}

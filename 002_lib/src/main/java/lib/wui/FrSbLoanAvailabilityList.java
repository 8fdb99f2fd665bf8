/*
 * Collects parameters for the overview of titles held in several copies. The SYSTEMID_CONCEPT
 * parameter picks the input mode: "K" gives a classification selector, and any other value gives a
 * range from one signature to another. Only the fields of the chosen mode are created, so
 * isInputAccepted and getHTMLOutputThread test for null to tell the modes apart.
 * getHTMLOutputThread turns the input into a LoanAvailabilityList.
 */
package lib.wui;

import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;

import lib.common.LoanAvailabilityList;
import lib.common.Parameter;
import lib.data.DoKlarSyst;

final public class FrSbLoanAvailabilityList extends ReportParameterDialogNew {


	public FrSbLoanAvailabilityList(Frame ownerFrame) {
		super( ownerFrame, Parameter.getInstance() );
		setImageIcon( "hypertext16.png" ); //$NON-NLS-1$
		setTitle( getAppResStr( "Mehrfachexemplar-Uebersicht" ) ); //$NON-NLS-1$
		newPanel();
		if ("K".equals( Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT) )) { //$NON-NLS-1$
			// Shows the classification from DoKlarSyst by its KlarSystBz column, down to depth 3.
			classi = createCleartextClassification( getAppResStr("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3 ); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			fromSign = createTextField( getAppResStr("Von_Signatur"), 10 ); //$NON-NLS-1$
			currentAttributeList.append( new StringBuilder(" ").append(getAppResStr( "bis" )).append( " " ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			toSign = createTextField( 10 );
		}
		optional();
		creationEnding();
	}

	private MustTextField fromSign;
	private MustTextField toSign;
	private CleartextClassification classi;

	/**
	 * Creates the selector and adds it to the current attribute list under the given label.
	 */
	protected CleartextClassification createCleartextClassification(String label, SelfChainingDataObject sourceDataObject, String visibleColumnName, int depth ) {
		CleartextClassification temp = new CleartextClassification( sourceDataObject, visibleColumnName, depth );
		temp.addTo( currentAttributeList, label );
		return temp;
	}
	
	@Override
	protected boolean isInputAccepted() {
		// Applies only in signature mode with a non-empty upper bound. The comparison is by string
		// order, so from "B10" to "B2" is accepted ("B2" sorts after "B10"), while from "C" to "B"
		// is rejected.
		if (toSign != null && toSign.getText().length()>0 && toSign.getText().compareTo(fromSign.getText()) < 0) {
			toSign.requestFocusInWindow();
			setMessageToKeep( getAppResStr( "Bis-Angabe_kleiner_als_Von-Angabe" ) ); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	protected HTMLOutputThread getHTMLOutputThread() {
		// An empty upper bound takes the lower bound's text, so the range covers that one
		// signature.
		if (toSign != null && toSign.getText().length()==0) {
			toSign.setText( fromSign.getText() );
		}
		LoanAvailabilityList list;
		if (classi != null) {
			list = new LoanAvailabilityList( 
					GlobalInWui.getInstance(), classi.getSelectedInternalNumber());
		} else {
			list = new LoanAvailabilityList( 
					GlobalInWui.getInstance(), fromSign.getText(), toSign.getText());
		}
		return list;
	}

}

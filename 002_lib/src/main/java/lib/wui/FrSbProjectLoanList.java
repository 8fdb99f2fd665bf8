/*
 * Collects the options for a project loan report: a project from a combo box that has an extra
 * "Ohne_Angabe" entry, and a reader picked through a chooser dialog. The chosen reader's number is
 * kept in leserNi, and the reader's titled full name is shown in a read-only field. When the
 * report runs, getHTMLOutputThread turns the combo selection into a project number and passes it
 * with the reader number to ProjectLoanList.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.common.ProjectLoanList;
import lib.common.R;
import lib.data.DoLeser;
import lib.data.DoProjekt;

public final class FrSbProjectLoanList extends ReportParameterDialogNew {
	private HalfDataComboBox project;
	private MustCheckBox plusWithout;
	private MustTextField leserBz;
	/**
	 * Number of the chosen reader; it stays 0 until one is picked, and 0 is what the report then
	 * receives.
	 */
	private int leserNi = 0;
	private DoLeser doLeser;

	public FrSbProjectLoanList(Frame callingFrame) {
		super(callingFrame, Parameter.getInstance());
		setTitle( R.getString("Projekt-Ausleihen"));
		newPanel();
		
		project = createComboBox(R.getString("Projekt"), new DoProjekt(), "ProjektBz");
		project.setSpecialChoices(new String[] {R.getString("Ohne_Angabe")});

		leserBz = createTextField(R.getString("Leser"), 20);
		// Read-only, so the shown name can only come from a reader loaded through the choose
		// button, which keeps it in step with leserNi.
		leserBz.setEditable(false);
		MustButton chooseLeser = new MustButton(R.getString("Waehlen"));
		currentAttributeList.append(chooseLeser);
		chooseLeser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				generalActionBeginnung();
        		// Selection type "C" uses the shared reader chooser from GlobalInWui; any other
        		// value, including null, opens a new DlLeserSlFew.
        		if ("C".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))){
        			if (doLeser == null) doLeser = new DoLeser();
        			DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl(getFrame());
        			dlLeserSl.setVisible(true, true);
        			// A null identifier means nothing was chosen, so the previous reader number
        			// and name stay.
        			if (dlLeserSl.getChosenIdentifier() != null){
        				leserNi = dlLeserSl.getChosenIdentifier().getIntIdentifier();
        				if (doLeser == null) doLeser = new DoLeser();
        				doLeser.load(leserNi);
    					leserBz.setText(doLeser.getTitledFullName());
        			}
        		}
        		else {
        			if (doLeser == null) doLeser = new DoLeser();
        			DlLeserSlFew dlLeserFew = new DlLeserSlFew(getFrame(), new IdentifiedReader());
        			dlLeserFew.setVisible(true, true);
        			if (dlLeserFew.getChosenIdentifier() != null){
        				leserNi = dlLeserFew.getChosenIdentifier().getIntIdentifier();
        				doLeser.load(leserNi);
    					leserBz.setText(doLeser.getTitledFullName());
        			}
        		}
			}
		});
		
		creationEnding();
	}
	
	protected boolean isInputAccepted() {
		return true;
	}
	
	protected HTMLOutputThread getHTMLOutputThread() {
		// -1 is kept when neither branch below applies; 0 stands for the "Ohne_Angabe" entry.
		int projectNi = -1;
		if (R.getString("Ohne_Angabe").equals(project.getSelectedItem()))
			projectNi = 0;
		else if (project.isSpecialChoice())
			projectNi = project.getSelectedIdentifier().getIntIdentifier();
		return new ProjectLoanList(leserNi, projectNi, GlobalInWui.getInstance());
	}
}

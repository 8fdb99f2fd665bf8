/*
 * Asks for a reader's ID card number and identifies the reader by typed input, by an RFID read
 * while the dialog is visible, or through a selection dialog. isInputAccepted runs the loan
 * acceptance check against doLeserForCheck. On refusal it plays a sound and keeps a message; on
 * success it loads the reader into the shared IdentifiedReader and records its number in leserNi.
 * isIdentified is true only after an accepted, not cancelled run.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.data.DoLeser;

public final class DlAusweis extends ParameterDialog {
	private boolean acceptBannedReader;                // Flagge, ob über die Sperre trotzdem entliehen darf
	private IdentifiedReader identifiedReader;
	private DoLeser doLeserForCheck = new DoLeser(GlobalInWui.getInstance());
	private LoanAcceptanceInWui acceptance;
	private Identifier predifinedReaderId;
	private int leserNi;
	private MustTextField ausweisId;
	
	public DlAusweis(final Frame ownerFrame, IdentifiedReader identifiedReader) {
		super(StandardDialog.optimize(ownerFrame));
		Frame finalOwnerFrame = ownerFrame;
		this.identifiedReader = identifiedReader;
		register(acceptance = new LoanAcceptanceInWui());
		leserNi = -1;
		setTitle(getAppResStr("Leserausweis_einlesen"));
		newPanel();
		ausweisId = createTextField(getAppResStr("Ausweis"), 15);
		// The selection button exists unless the CHOOSE_USER parameter is "N"; selection type "C"
		// reuses the shared reader selection dialog, and any other type builds a new DlLeserSlFew.
		if (!"N".equals(Parameter.getInstance().getValue(Parameter.CHOOSE_USER))){
			MustButton selectReaderButton = new MustButton(getAppResStr("Waehlen"));
			panelButtons.add(selectReaderButton);
			selectReaderButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					generalActionBeginnung();
					int resultState = -1;
					Identifier choosenIdentifier = null;
					if("C".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))){
						DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl(finalOwnerFrame);
						resultState = dlLeserSl.setVisibleReturnResult(acceptBannedReader).getState();
						choosenIdentifier = dlLeserSl.getChosenIdentifier();
					}
					else{
						DlLeserSlFew dlLeserSl = new DlLeserSlFew(getFrame(), identifiedReader);
						resultState = dlLeserSl.setVisibleReturnResult(acceptBannedReader).getState();
						choosenIdentifier = dlLeserSl.getChosenIdentifier();
					}
					// State 0 takes the chosen reader and closes, state 2 resets the reader and
					// closes, -1 does nothing, and other states return focus to the card field.
					switch(resultState){
						case -1:
							break;
						case 0:
							leserNi = choosenIdentifier.getIntIdentifier();
							identifiedReader.load(choosenIdentifier);
							closeInstance();						
							break;
						case 2:
							identifiedReader.reset();
							closeInstance();	
						default:
							ausweisId.requestFocusInWindow();
							break;
					}
				}
			});
		}
		creationEnding();
	}
	
	public void checkAusweisIdAndAsk(String auswId){
		ausweisId.setText(auswId);
		// If the given number is refused, the dialog is shown so it can be corrected; otherwise
		// only the owner's cursor is reset.
		if(!isInputAccepted()){
			setVisible(true);
		}
		else{
			ownerFrame.setCursor(defaultCursor);
		}
	}
	
	public void setVisible(boolean visible) {
		// Hiding removes the priority RFID listener again; this one-argument form never accepts
		// banned readers.
		if(GlobalInWui.getInstance().gotRFID() && !visible){
			GlobalInWui.getInstance().getRFIDController().setPriorityUserIdListener(null);
		}
		setVisible(visible, false);
	}

	public void setVisible(boolean visible, boolean acceptBannedReader) {
		ausweisId.setText("");
		this.acceptBannedReader = acceptBannedReader;
		if(GlobalInWui.getInstance().gotRFID() && visible){
			// While the dialog is visible, a card read by RFID fills the field and triggers the OK
			// action as if the user had pressed it.
			GlobalInWui.getInstance().getRFIDController().setPriorityUserIdListener(new RFIDController.RFIDListener() {
				public void rfidEventOccurred(RFIDController.RFIDEvent e) {
					if(e.getResult().userId != null){
						ausweisId.setText(e.getResult().userId);
						DlAusweis.this.actionPerformed(new ActionEvent(DlAusweis.this, 0, buttonOk.getActionCommand()));
					}				
				}
			});
		}
		super.setVisible(visible);
	}
	
	protected boolean isInputAccepted() {
		// Cleared first, so any refusal leaves the dialog unidentified.
		leserNi = -1;
		AcceptanceCheck.Result result = acceptance.isAccepted(doLeserForCheck, ausweisId.getText().trim(), acceptBannedReader, this);
		// State 2 ends the dialog at once with the reader reset.
		if(2 == result.getState()){
			identifiedReader.reset();
			closeInstance();
			return false;
		}
		if(!result.isAccepted()){
			identifiedReader.reset();
			if(result.soundToPlay != null){
				Global.getInstance().playSound(result.soundToPlay);
			}
			else{
				Global.getInstance().playSound("BadNbr.wav");
			}
			if(result.message != null){
				setMessageToKeep(result.message, ausweisId);
			}
			// Selecting the text lets the next card read or typing replace the refused number.
			ausweisId.selectAll();
			return false;
		}
		boolean superResult = super.isInputAccepted();
		if(superResult){
			leserNi = doLeserForCheck.getIdentifyValueInt();
			Global.getInstance().playGoodNbr();
			identifiedReader.load(doLeserForCheck.getIdentifier());
		}
		return superResult;
	}

	protected void act() {
	}

	public boolean isIdentified() {
		if (!isCanceled && leserNi != -1) return true;
		else return false;
	}

}

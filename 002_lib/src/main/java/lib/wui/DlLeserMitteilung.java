/*
 * Edits the message stored on one reader. present loads the reader, shows its current message text
 * and opens the dialog. act writes the edited text back and saves it, and any input is accepted.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import lib.data.DoLeser;

public final class DlLeserMitteilung extends ParameterDialog {
	private DoLeser doLeser=new DoLeser(GlobalInWui.getInstance());
	
	private MustTextField nachricht;

	public DlLeserMitteilung(Frame ownerFrame) {
		super(StandardDialog.optimize(ownerFrame));
		setTitle(getAppResStr("Leser-Mitteilung"));

		newPanel();
		this.nachricht=createTextField(getAppResStr("Nachricht"), 60);
		currentAttributeList.append("", getAppResStr("Mitteilungs-Erlaeuterung"));
		creationEnding();
	}

	/**
	 * Callers must pass the identifier of an existing reader, because the title and the prefilled
	 * text come from the loaded record.
	 */
	public void present(Identifier identifier) {
		this.doLeser.load(identifier);
		setTitle(getAppResStr("Nachricht_an")+" "+this.doLeser.getTitledFullName());
		nachricht.setText(doLeser.getText("Nachricht"));
		setVisible(true);
	}

	protected boolean isInputAccepted() {
		return true;
	}

	protected void act() {
		this.doLeser.setText("Nachricht", this.nachricht.getText());
		doLeser.save();
	}

}

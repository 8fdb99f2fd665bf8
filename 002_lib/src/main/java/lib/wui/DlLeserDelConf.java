/*
 * Lets the user force the deletion of a reader who still has loans, removing the loans, the lent
 * media and the reader. The constructor builds a form with a read-only list of loans and a
 * confirmation field. It creates and registers the data objects that present and act share.
 * present loads the reader, lists its loans and shows the dialog, then returns the deleted flag
 * that act sets. The OK button is enabled only while the typed text equals the password field.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import lib.common.DesktopExtendedSessionResources;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;

public final class DlLeserDelConf extends ParameterDialog {
	private String password="OK";
	
	private DoLeser doLeser=new DoLeser(GlobalInWui.getInstance());
	private DoAusl doAusl;
	private DoAuslK doAuslK;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMedienAbg doMedienAbg;
	
	private MustTextArea ausleihen;
	private MustPasswordField confirmation;
	
	/**
	 * Reset to false by each present call and set only in act, from the result of deleting the
	 * reader.
	 */
	private boolean deleted;

	public DlLeserDelConf(Frame ownerFrame, DesktopExtendedSessionResources extendedSessionResources) {
		super(StandardDialog.optimize(ownerFrame));
		
		// Each data object is built from the session resources passed in and handed to register,
		// and the fields keep these instances for present and act.
		register(doLeser=new DoLeser(extendedSessionResources));
		register(doAusl=new DoAusl(extendedSessionResources));
		register(doAuslK=new DoAuslK(extendedSessionResources));
		register(doMedien=new DoMedien(extendedSessionResources));
		register(doKata=new DoKata(extendedSessionResources));
		register(doMedienAbg=new DoMedienAbg(extendedSessionResources));

		newPanel();
		currentAttributeList.appendInfoLine(getAppResStr("Achtung,_der_Leser_hat_noch_folgende_Buecher_ausgeliehen"));
		this.ausleihen=createTextArea(getAppResStr("Ausleihen"));
		ausleihen.setEditable(false);
		
		currentAttributeList.appendInfoLine(getAppResStr("Dieser_Leser_sollte_im_Normalfall_nicht_geloescht_werden."));
		currentAttributeList.appendInfoLine(getAppResStr("Im_Ausnahmefall_koennen_Sie_die_Loeschung_ueber_Eingabe_eines_Kennworts_erzwingen."));
		currentAttributeList.appendInfoLine(getAppResStr("In_diesem_Fall_wird_der_Leser_sowie_alle_seine_ausgeliehenen_Bücher_geloescht."));
		confirmation=createPasswordField(getAppResStr("Kennwort"), 10);
		currentAttributeList.append("(=OK)");

		// keyReleased is used because the field already holds the new character when the key is
		// released, so the OK button tracks the typed text after every keystroke.
		confirmation.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(final KeyEvent e) {
				buttonOk.setEnabled(password.equals(confirmation.getPasswordText()));
			}
			public void keyPressed(KeyEvent e) {}
		});
		
		// OK starts disabled and only a key release with a matching text enables it.
		buttonOk.setEnabled(false);
		creationEnding();
	}

	public boolean present(Identifier identifier) {
		deleted=false;
		this.doLeser.load(identifier);
		
		setTitle(getAppResStr("Loeschen")+": "+doLeser.getTitledFullName());
		confirmation.setText(doLeser.getText("Nachricht"));
		
		// select, nextRow and closeQuery keep their cursor state inside the shared data object, so
		// the whole row walk runs under its lock.
		synchronized (this.doAusl) {
			this.doAusl.select(new WhereConditionForPrepStmts(A.LESER_NI, identifier.getIntIdentifier()));
			while (this.doAusl.nextRow()) {
				// Each loan row gives a media number, whose record gives the catalogue number that
				// loads the short title.
				this.doMedien.load(this.doAusl.getInt("MedienNi"));
				this.doKata.load(this.doMedien.getInt("KatalogNi"));
				// A newline goes before every entry except the first, so two loans give "A (x)"
				// and "B (y)" on separate lines.
				if (ausleihen.getText().length()>0) ausleihen.append("\n");
				ausleihen.append(doKata.getText("RAKkurz")+" ("+this.doMedien.getText("MedienEtik")+")");
			}
			doAusl.closeQuery();
		}
		
		synchronized (this.doAuslK) {
			this.doAuslK.select(new WhereConditionForPrepStmts(A.LESER_NI, identifier.getIntIdentifier()));
			while (this.doAuslK.nextRow()) {
				ausleihen.append(doKata.getText("RAKkurz"));
			}
			doAuslK.closeQuery();
		}
		
		packAndLocateInCenterIfNotLaidOut();
		setVisible(true);

		return deleted;
	}

	/**
	 * Repeats the comparison made by the key listener, so acceptance depends on the text itself
	 * and not only on the button state.
	 */
	protected boolean isInputAccepted() {
		return password.equals(this.confirmation.getPasswordText());
	}

	protected void act() {
		// Collects any failed select or loan deletion, and the reader is deleted only when nothing
		// failed.
		boolean anyFail=false;
		synchronized (doAusl) {
			if (!this.doAusl.select(new WhereConditionForPrepStmts(A.LESER_NI, doLeser.getIdentifyValueInt()))) anyFail=true;
			while (doAusl.nextRow()) {
				int medienNi=doAusl.getInt(A.MEDIEN_NI);
				this.doMedien.load(medienNi);
				// After a medium is deleted, its departure record is loaded by the key pair
				// (catalogue number, media number), and a "reader deleted" remark is saved on it.
				if (doMedien.delete(new de.lorvatra.dataobj.Identifier(medienNi))) {
					doMedienAbg.load(new de.lorvatra.dataobj.Identifier(new Integer[]{doMedien.getInt(A.KATALOG_NI), medienNi}));
		    		this.doMedienAbg.setText("AbgBemerk", getAppResStr("Leser_geloescht"));
		    		doMedienAbg.save();
				}
				// Deletes the loan row the cursor is on, whether or not the medium deletion
				// succeeded.
				if (!doAusl.delete()) anyFail=true;
			}
		}
		synchronized (doAuslK) {
			if (!this.doAuslK.select(new WhereConditionForPrepStmts(A.LESER_NI, doLeser.getIdentifyValueInt()))) anyFail=true;
			while (doAuslK.nextRow()) {
				if (!doAuslK.delete()) anyFail=true;
			}
		}
		if (!anyFail) deleted=this.doLeser.delete();
	}

}

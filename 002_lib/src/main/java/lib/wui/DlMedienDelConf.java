/*
 * Confirms and carries out the deletion of media copies of one catalog entry, and optionally of
 * the catalog entry itself. A present overload loads the catalog entry and its copies, lists any
 * copies still on loan with their readers, and shows the dialog. While loans exist, the OK button
 * stays disabled until the password field matches, ignoring case. act then removes each copy's
 * loan with history, removes the copy, and may write a disposal record. Finally it can remove the
 * doAuslK rows and the catalog entry. The data objects registered in the constructor carry state
 * from present to act.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JLabel;

import lib.common.DesktopExtendedSessionResources;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedAbgGrnd;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;

public final class DlMedienDelConf extends ParameterDialog {

	private Identifier katalogID;
	/**
	 * Copies to delete; set by the latest present call and walked again by act.
	 */
	private Identifier[] identifiers;
	/**
	 * When true, act also removes the catalog's doAuslK rows and the catalog entry, but only after
	 * all copies were handled.
	 */
	private boolean delCatalogAsWell;
	private JLabel katalogInfo = new JLabel(" ");
	private HalfDataComboBox loeschgrund;
	private MustTextField loeschbemerkung;
	private RadioButtonPanel nachbeschaffung;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoAuslK doAuslK;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMedienAbg doMedienAbg;
	private MustTextArea exemplare;
	/**
	 * Fixed confirmation word compared ignoring case, so ok or Ok also unlock deletion; the (=OK)
	 * label beside the field shows it.
	 */
	private String password = "OK";
	private MustPasswordField confirmation;
	/**
	 * True when any listed copy has a loan or, for whole-catalog deletion, any doAuslK row exists
	 * for the catalog; it drives the warning rows, the title and the OK button.
	 */
	private boolean hasGotLoan;
	/**
	 * Count returned by present; reset to 0 there and set only by act.
	 */
	private int deleted;

	public DlMedienDelConf(Frame ownerFrame, DesktopExtendedSessionResources extendedSessionResources) {
		super(StandardDialog.optimize(ownerFrame));

		// Each data object is registered once and reused for every present and act call.
		register(doLeser = new DoLeser(extendedSessionResources));
		register(doAusl = new DoAusl(extendedSessionResources));
		register(doAuslK = new DoAuslK(extendedSessionResources));
		register(doMedien = new DoMedien(extendedSessionResources));
		register(doKata = new DoKata(extendedSessionResources));
		register(doMedienAbg = new DoMedienAbg(extendedSessionResources));
		newPanel();
		currentAttributeList.appendFullRowSpan(katalogInfo);
		loeschgrund = createComboBox(getAppResStr("Loeschgrund"),
				new DoMedAbgGrnd(), "MedAbgGrBz", "MedAbgGrBz", getTranslation("TEXT_NO_CHOICE_WITH_BRACKETS"));
		loeschbemerkung = createTextField(getAppResStr("Bemerkung"), 60);
		// An empty key means no replacement; B and E are the codes that act stores in NachBescId.
		nachbeschaffung = createRadioButtons(getAppResStr("Nachbeschaffung"),
				new KeyValuePairAlpha[] { new KeyValuePairAlpha("", getAppResStr("keine")),
						new KeyValuePairAlpha("B", getAppResStr("beabsichtigt")),
						new KeyValuePairAlpha("E", getAppResStr("erledigt")) });
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendInfoLine(getAppResStr("Achtung_folgende_Medien_sind_noch_ausgeliehen")
				+ ":");
		exemplare = createTextAreaInScrollPane(getAppResStr("Exemplare"));
		exemplare.setRows(8);
		exemplare.setEditable(false);
		currentAttributeList.appendInfoLine(getAppResStr("Diese_Medien_sollten_im_Normalfall_nicht_geloescht_werden."));
		currentAttributeList.appendInfoLine(getAppResStr("Im_Ausnahmefall_koennen_Sie_die_Loeschung_ueber_Eingabe_eines_Kennworts_erzwingen."));
		currentAttributeList.appendInfoLine(getAppResStr("In_diesem_Fall_werden_die_Medien_mit_allen_Ausleihen_geloescht."));
		confirmation = createPasswordField(getAppResStr("Kennwort"), 10);
		currentAttributeList.append("(=OK)");
		// Rechecks after every key release, so OK enables as soon as the typed text equals the
		// password, ignoring case.
		confirmation.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				buttonOk.setEnabled(!hasGotLoan || password.equalsIgnoreCase(confirmation.getPasswordText()));
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		// OK starts disabled; present recomputes it for each case before showing.
		buttonOk.setEnabled(false);
		creationEnding();
	}

	/**
	 * Collects every copy of the catalog entry and deletes them together with the entry itself;
	 * for example, copies 11, 12 and 13 yield a three-element array with delCatalogAsWell true.
	 */
	public int present(Identifier katalogID) {
		Vector<Identifier> media = new Vector<Identifier>();
		doMedien.select(new WhereConditionForPrepStmts(A.KATALOG_NI, katalogID));
		while (doMedien.nextRow()) {
			media.add(new Identifier(doMedien.getIdentifyValueInt()));
		}
		doMedien.closeQuery();
		return present(katalogID, media, true);
	}

	/**
	 * Deletes only the given copies and keeps the catalog entry.
	 */
	public int present(Identifier katalogID, Vector<Identifier> identifiers) {
		return present(katalogID, identifiers, false);
	}

	public int present(Identifier katalogID, Vector<Identifier> identifiers, boolean delCatalogAsWell) {
		return present(katalogID, identifiers.toArray(new Identifier[identifiers.size()]), delCatalogAsWell);
	}

	public int present(Identifier katalogID, Identifier[] identifiers) {
		return present(katalogID, identifiers, false);
	}

	/**
	 * Resets per-call state, fills the info label and the loan list, shows the dialog and returns
	 * deleted, which stays 0 unless act ran. With one copy the label shows its barcode, otherwise
	 * the copy count; an empty array falls to the count branch and shows 0.
	 */
	public int present(Identifier katalogID, Identifier[] identifiers, boolean delCatalogAsWell) {
		this.katalogID = katalogID;
		this.identifiers = identifiers;
		this.delCatalogAsWell = delCatalogAsWell;
		deleted = 0;

		doKata.load(katalogID);
		switch (identifiers.length) {
		case 1:
			doMedien.load(identifiers[0]);
			katalogInfo.setText(doKata.getRAKline1() + " (" + getAppResStr("Medien-Barcode") + " "
					+ doMedien.getText(A.MEDIENETIK) + ")");
			break;
		default:
			katalogInfo.setText(doKata.getRAKline1() + " (" + identifiers.length + " " + getAppResStr("Exemplare")
					+ ")");
			break;
		}
		// Reset here because the dialog is reused; otherwise the loans of a previous call would
		// keep the warning visible.
		hasGotLoan = false;
		exemplare.setText("");
		for (Identifier identifier : identifiers) {
			String mediaInfo = "";
			doMedien.load(identifier);
			// Only copies with a loan produce text; the others append an empty string.
			if (doAusl.load(identifier)) {
				hasGotLoan = true;
				// A newline is added only when text already exists, so the first entry has no
				// leading blank line.
				if (exemplare.getText().length() > 0) {
					mediaInfo += '\n';
				}
				mediaInfo += doMedien.getText("MedienEtik");
				doLeser.load(doAusl.getInt("LeserNi"));
				mediaInfo += ", " + getAppResStr("Verliehen_an") + " " + doLeser.getTitledFullName();
			}
			exemplare.append(mediaInfo);
		}
		// For whole-catalog deletion, doAuslK rows count as loans too and are listed with the
		// reader's name only, without a barcode.
		if (delCatalogAsWell) {
			doAuslK.select(new WhereConditionForPrepStmts(A.KATALOG_NI, katalogID));
			while (doAuslK.nextRow()) {
				hasGotLoan = true;
				String mediaInfo = "";
				if (exemplare.getText().length() > 0) {
					mediaInfo += '\n';
				}
				doLeser.load(doAuslK.getInt("LeserNi"));
				mediaInfo += getAppResStr("Verliehen_an") + " " + doLeser.getTitledFullName();
				exemplare.append(mediaInfo);
			}
			doAuslK.closeQuery();
		}
		packAndLocateInCenterIfNotLaidOut();
		// rows 4 to 10 hold the loan warning and the password input
		int row = 4;
		while (row < 11) {
			currentAttributeList.setRowVisible(row++, hasGotLoan);
		}
		if (hasGotLoan) {
			setTitle(getAppResStr("Loeschen_von_Exemplaren_mit_Ausleihen"));
		} else {
			setTitle(GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_CONFIRM_DELETION"));
		}
		// Without loans OK is enabled at once; with loans it depends on the text left in the
		// password field, which act clears.
		buttonOk.setEnabled(!hasGotLoan || password.equalsIgnoreCase(confirmation.getPasswordText()));
		setVisible(true);
		return deleted;
	}

	@Override
	protected boolean isInputAccepted() {
		// Repeats the key-listener check, so OK reached by other means still needs the password
		// when loans exist.
		if (hasGotLoan && !password.equalsIgnoreCase(confirmation.getPasswordText())) {
			return false;
		}
		return true;
	}

	/**
	 * Processes copies in array order and stops at the first failure; copies handled before it
	 * stay deleted.
	 */
	protected void act() {
		boolean anyFail = false;
		Logger.getInstance().debug(getClass(), "deleting with loans " + loeschbemerkung.getText());
		for (Identifier identifier : identifiers) {
			// A loaded loan is removed with a history entry before its copy; if no loan loads but
			// a load exception is recorded, that counts as a failure rather than as no loan.
			if (doAusl.load(identifier)) {
				if (!doAusl.deleteAfterWritingHistory()) {
					anyFail = true;
					break;
				}
			} else {
				if (doAusl.getLoadException() != null) {
					anyFail = true;
					break;
				}
			}
			if (!doMedien.delete(identifier)) {
				anyFail = true;
				break;
			}
			// A disposal record is written when loeschgrund reports a special choice, the remark
			// is non-empty, or the replacement key is non-empty.
			if (loeschgrund.isSpecialChoice() || !"".equals(loeschbemerkung.getText())
					|| !"".equals(nachbeschaffung.getSelectedKey())) {
				Logger.getInstance().debug(getClass(), "adding additional deleting information");
				// The record key pairs the catalog number and the copy number read from doMedien.
				doMedienAbg.load(new Identifier(new Integer[] { doMedien.getInt(A.KATALOG_NI),
						doMedien.getIdentifyValueInt() }));
				doMedienAbg.setInt(A.MED_ABG_GRND_NI, loeschgrund.getSelectedIdentifier().getIntIdentifier());
				doMedienAbg.setText("AbgBemerk", loeschbemerkung.getText());
				doMedienAbg.setText("NachBescId", nachbeschaffung.getSelectedKey());
				doMedienAbg.save();
			}
		}
		// doAuslK rows and the catalog entry are removed only if every copy succeeded, and the
		// catalog delete runs only after deleteTitle succeeds.
		if (!anyFail) {
			if (delCatalogAsWell) {
				if (!doAuslK.deleteTitle(katalogID.getIntIdentifier())) {
					anyFail = true;
				}
				if (!anyFail) {
					doKata.setWriteReduction(false);
					doKata.delete(katalogID);
				}
			}
		}
		deleted = identifiers.length;
		// Clears the password so that the next present starts with OK disabled when loans exist.
		confirmation.setText("");
	}
}

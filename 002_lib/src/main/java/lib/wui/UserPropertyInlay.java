/*
 * Edit form for one user record: the init method builds fields bound to columns of doUser1, while
 * doUser2 serves only to check that a BenutzerId is unique before input is accepted. A default ID
 * handed over by the search list fills the ID field in administration mode 1. The extension
 * checkbox is enabled only for user groups whose key sorts below "9". After each action in Esov
 * mode the logged-in user is reloaded.
 */
package lib.wui;

import de.lorvatra.util.KeyValuePair;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.DataVariableChoice;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoMandant;
import lib.data.DoStandort;
import lib.data.DoUser;

public class UserPropertyInlay extends DataPropertyAdministrationInlay {
	/**
	 * doUser1 holds the edited record; doUser2 runs the uniqueness query so doUser1's row stays
	 * untouched.
	 */
	private DoUser doUser1;
	private DoUser doUser2;

	private DataTextField dtfBenutzerId;
	private MustButton buttonCurrentUser;
	private DataTextField dtfBenBezeich;
	private DataVariableChoice benutzergruppe;
	private MustCheckBox verlaeFix;

	private String defaultBenuId;

	public UserPropertyInlay(Owner owner) {
		super(owner);
	}

	@Override
	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Benutzer"));
		setHelpContext("Admin", "useradm");
		setPreferredFocusField(dtfBenBezeich);
		// DoUser
		doUser1 = new DoUser();
		doUser2 = new DoUser();
		setMainDataObject(doUser1);
		// Erzeuge GUI
		newPanel();

		dtfBenutzerId = createTextField(getAppResStr("User_ID"), "BenutzerId");
		setToolTipText(getAppResStr("Benutzername_fuer_die_Anmeldung_an_Windows"));
		setRequired(true);

		// The button copies the Java user.name property, the login name of the running account,
		// into the ID field.
		buttonCurrentUser = new MustButton(getAppResStr("<-_Angemeldeter_Benutzer"));
		buttonCurrentUser.setToolTipText(getAppResStr("Tooltip_setzt_angemeldeten_Benutzer"));
		currentAttributeList.append(buttonCurrentUser);

		dtfBenBezeich = createTextField(getAppResStr("Bezeichnung"), "BenBezeich", 40);
		createPasswordField(getTranslation("TEXT_PASSWORD"), "BnPasswort");

		// Each change of group re-evaluates whether the extension checkbox may be used.
		benutzergruppe = createChoice(getAppResStr("Benutzergruppe"), (KeyValuePair[]) ApplConst.USER_GROUPS, "GruppenId");
		benutzergruppe.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				controlVerlaeFix();
			}
		});

		verlaeFix = createCheckBox(getAppResStr("Verlaengerung"), "VerlaeFix", getAppResStr("keine_individuelle_Terminbestimmung"));

		createComboBox(getAppResStr("Mandant"), "MandantNi", new DoMandant(), "MandantBz");
		append(KeyButton.create(FrMandant.class));
		// The location combo appears only with the SAVE_LOCATION parameter, and its key button
		// only for organisers.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
			createComboBox(getAppResStr("Standort"), "StOrtNi", new DoStandort(), "StOrtBz");
			if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
				append(KeyButton.create(FrStandort.class));
			}
		}

		// Frame
		setFrameTitleNew(getAppResStr("Neuer_Benutzer_"));
		setFrameUpdateTitleField(dtfBenutzerId);

		// ActionListener
		buttonCurrentUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				dtfBenutzerId.setText(System.getProperty("user.name"));
			}
		});

		setUniqueStringIdentifyDataComponent(dtfBenutzerId);

		// Run once after both components exist, so the checkbox state matches the initial group.
		controlVerlaeFix();
	}

	private void controlVerlaeFix() {
		// Compares keys as strings: "1" enables the checkbox, "9" disables it, and "10" also
		// enables it, since it sorts before "9".
		verlaeFix.setEnabled(benutzergruppe.getSelectedItemKey().compareTo("9") < 0);
	}

	public void setDefaultBenuId(String defaultBenuId) {
		this.defaultBenuId = defaultBenuId;
	}

	@Override
	protected void dialogPrepared() {
		super.dialogPrepared();

		// In mode 1, a default ID becomes the field's starting value with the caret at its end;
		// the current-user button is enabled only in modes 1 and 3.
		if (getAdministrationMode() == 1 && defaultBenuId != null) {
			dtfBenutzerId.setTextAsEditBeginValue(defaultBenuId);
			dtfBenutzerId.setCaretPosition(dtfBenutzerId.getText().length());
		}

		switch (getAdministrationMode()) {
			case 1:
				buttonCurrentUser.setEnabled(true);
				break;
				
			case 3:
				buttonCurrentUser.setEnabled(true);
				break;

			default:
				buttonCurrentUser.setEnabled(false);
				break;
		}
	}

	@Override
	public boolean isInputAccepted() {
		// Rejects an ID already held by another record: single quotes are doubled for the SQL
		// literal, so O'Neil becomes 'O''Neil', and a found row with a different BenutzerNi fails.
		// The query is closed on both paths; an empty ID passes this check.
		if (!dtfBenutzerId.getText().equals("")) {
			// Locking doUser2 keeps concurrent checks from sharing one open query.
			synchronized (doUser2) {
				doUser2.select("BenutzerNi, BenutzerId", new StringBuilder()
						.append("BenutzerId = '").append(dtfBenutzerId.getText().replace("'", "''")).append("'").toString());
				if (doUser2.nextRow() && doUser2.getIdentifyValueInt() != doUser1.getIdentifyValueInt()) {
					setMessageToKeep(getAppResStr("Benutzer_bereits_vorhanden"));
					dtfBenutzerId.requestFocusInWindow();
					doUser2.closeQuery();
					return false;
				}
				doUser2.closeQuery();
				return true;
			}
		}
		return true;
	}

	@Override
	public void generalActionEnding() {
		super.generalActionEnding();
		if (Global.isEsov()) {
			// aktuellen Benutzer neu einlesen
			GlobalInWui.getInstance().getCurrentUser().loadAll();
		}
	}
}

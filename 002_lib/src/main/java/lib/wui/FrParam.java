/*
 * Builds the administrator parameter dialog as tabbed panels: proxy and SRU lookup settings in the
 * professional edition, then email, security, optional RFID and miscellaneous settings. Most
 * fields are created with a Parameter key, so ParameterEditDialog loads and saves them. The proxy
 * fields, the mail server, user, password and sender, and the default user group have no key, so
 * loadValues and saveValues copy them by hand. Listeners keep dependent controls consistent, and
 * act saves before closing the window.
 */
package lib.wui;

import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.middle.Forms;
import de.lorvatra.util.MailviaAPI;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.ChoiceManager;
import de.lorvatra.wuic.FormDefinitionUI;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCharsetChooser;
import de.lorvatra.wuic.ParamDirectorySpecification;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterEditDialog;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.VariableChoice;
import de.lorvatra.wuic.WinContr;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoUser;

public final class FrParam
    extends ParameterEditDialog {

  private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");
  /**
   * Not bound to a Parameter key; loaded and saved by hand through getDefaultUserGroup and
   * setDefaultUserGroup, and editable only when an admin user exists.
   */
  private VariableChoice defaultUserGroup;
  
  /**
   * Created only in the professional edition; its listener writes each SRU field's default value
   * back into that field.
   */
  private MustButton resetSru;
  /**
   * Each numbered pair holds the URL text placed before and after the ISBN; these fields are bound
   * to Parameter keys and stay null outside the professional edition.
   */
  private MustTextField sruBefore;
  private MustTextField sruAfter;
  private MustTextField sru2Before;
  private MustTextField sru2After;
  private MustTextField sru3Before;
  private MustTextField sru3After;
  private MustTextField sru4Before;
  private MustTextField sru4After;
  private MustTextField sru5Before;
  private MustTextField sru5After;
  private MustTextField sru6Before;
  private MustTextField sru6After;
  /**
   * Same before/after split as the ISBN pairs, but around an ISSN.
   */
  private MustTextField sruISSNBefore;
  private MustTextField sruISSNAfter;  
  /**
   * Timeout in seconds, capped at 60 by setMaxValue; values of 0 or below are rejected in
   * isInputAccepted.
   */
  private MustIntField sruTimeout;
  /**
   * The proxy fields have no Parameter key, so loadValues and saveValues handle them by hand; they
   * are null outside the professional edition.
   */
  private MustCheckBox useProxy;
  private MustTextField proxyHost;
  private MustIntField proxyPort;
  private MustTextField proxyUser;
  private MustPasswordField proxyPassword;

  // MAIL
  private MustTextField mailServer;
  /**
   * Bound to MAIL_PORT; its change listener can rewrite mailProt when the port is 587 or 465.
   */
  private MustIntField mailPort;
  private MustTextField mailProt;
  private MustTextField mailTrust;
  /**
   * The user name and password have no Parameter key and are copied by hand in loadValues and
   * saveValues, like mailServer and mailSender.
   */
  private MustTextField mailUserName;
  private MustPasswordField mailPassword;
  private MustTextField mailSender;
  
  /**
   * Keys "no", "user" and "public"; only "public" enables logDir.
   */
  private ParamRadioButtonPanel logging;
  private ParamDirectorySpecification logDir;
  /**
   * A change to either synch field makes saveValues delete the whole change log.
   */
  private MustTextField opacSynchAddr;
  private MustTextField opacSynchId;
  
  public FrParam(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle(getAppResStr("Administrator-Parameter"));
    setHelpContext("Admin", "applparm");

    // Professional-only panels; outside this branch the fields above stay null, so later code
    // checks the edition or null before using them.
    if (Global.isProfessional()) {
      // PROXY
      newPanel(getAppResStr("Proxy")); 
      useProxy = createCheckBox(getAppResStr("Proxy"), getAppResStr("Proxyserver_verwenden"));
      proxyHost = createTextField(getAppResStr("Adresse"), 40);
      proxyHost.setToolTipText(getAppResStr("Name_des_Proxyservers"));
      proxyPort = createIntField(getAppResStr("Anschluss"));
      proxyPort.setToolTipText(getAppResStr("zu_verwendender_Port_des_Proxyservers_/_-1___default"));
      proxyUser = createTextField(getAppResStr("Benutzer-Name"), 40);
      proxyUser.setToolTipText(getAppResStr("Proxy-Benutzername_(falls_erforderlich)"));     
      proxyPassword = createPasswordField(getAppResStr("Proxy-Password"), 40);
      useProxy.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          controlProxyEnabling();
        }
      });      
  
      newPanel(getAppResStr("Fremddatenbezug")); 
      // A heading and an "ISBN" info line group the six URL pairs that follow.
      currentAttributeList.appendTopic(getAppResStr("SRU_URL_TTT"));
      currentAttributeList.appendInfoLine("ISBN");
  
      sruBefore = createTextField("URL 1", Parameter.SRU_URL_BEFORE_ISBN, 60);
      sruBefore.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sruAfter = createTextField( Parameter.SRU_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      sru2Before = createTextField("URL 2", Parameter.SRU2_URL_BEFORE_ISBN, 60);
      sru2Before.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sru2After = createTextField(Parameter.SRU2_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      sru3Before = createTextField("URL 3", Parameter.SRU3_URL_BEFORE_ISBN, 60);
      sru3Before.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sru3After = createTextField(Parameter.SRU3_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      sru4Before = createTextField("URL 4", Parameter.SRU4_URL_BEFORE_ISBN, 60);
      sru4Before.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sru4After = createTextField(Parameter.SRU4_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      sru5Before = createTextField("URL 5", Parameter.SRU5_URL_BEFORE_ISBN, 60);
      sru5Before.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sru5After = createTextField(Parameter.SRU5_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      sru6Before = createTextField("URL 6", Parameter.SRU6_URL_BEFORE_ISBN, 60);
      sru6Before.setColumns(80);
      this.setToolTipText(getAppResStr("URL_vor_ISBN"));
      sru6After = createTextField(Parameter.SRU6_URL_AFTER_ISBN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISBN"));
      
      currentAttributeList.appendInfoLine("ISSN");
      sruISSNBefore = createTextField(getAppResStr("URL_vor_ISSN"), Parameter.SRU_URL_BEFORE_ISSN, 60);
      sruISSNBefore.setColumns(80);
      sruISSNAfter = createTextField(Parameter.SRU_URL_AFTER_ISSN, 5);
      this.setToolTipText(getAppResStr("URL_nach_ISSN"));      
      // The "sec" label is appended right after the field, so it reads as the field's unit.
      sruTimeout = createIntField("Timeout", Parameter.SRU_TIMEOUT);
      append("sec");
      sruTimeout.setMaxValue(60);

      resetSru = new MustButton(getAppResStr("Reset"));
      resetSru.setToolTipText(getAppResStr("Stellt_Standardeinstellungen_wieder_her"));
      append(resetSru);  
      // Restores only the SRU fields; the proxy fields and the signature import choice are left
      // unchanged.
      resetSru.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sruBefore.setText(Parameter.SRU_URL_BEFORE_ISBN.getDefaultValue());
          sruAfter.setText(Parameter.SRU_URL_AFTER_ISBN.getDefaultValue());         
          sru2Before.setText(Parameter.SRU2_URL_BEFORE_ISBN.getDefaultValue());
          sru2After.setText(Parameter.SRU2_URL_AFTER_ISBN.getDefaultValue());
          sru3Before.setText(Parameter.SRU3_URL_BEFORE_ISBN.getDefaultValue());
          sru3After.setText(Parameter.SRU3_URL_AFTER_ISBN.getDefaultValue());
          sru4Before.setText(Parameter.SRU4_URL_BEFORE_ISBN.getDefaultValue());
          sru4After.setText(Parameter.SRU4_URL_AFTER_ISBN.getDefaultValue());
          sru5Before.setText(Parameter.SRU5_URL_BEFORE_ISBN.getDefaultValue());
          sru5After.setText(Parameter.SRU5_URL_AFTER_ISBN.getDefaultValue());
          sru6Before.setText(Parameter.SRU6_URL_BEFORE_ISBN.getDefaultValue());
          sru6After.setText(Parameter.SRU6_URL_AFTER_ISBN.getDefaultValue());
          sruISSNBefore.setText(Parameter.SRU_URL_BEFORE_ISSN.getDefaultValue());
          sruISSNAfter.setText(Parameter.SRU_URL_AFTER_ISSN.getDefaultValue());
          // If the stored default is not a valid integer, the error is logged and the timeout
          // keeps its current value while the URL fields are already reset.
          try {
            sruTimeout.setIntValue(Integer.valueOf(Parameter.SRU_TIMEOUT.getDefaultValue()));
          } catch (NumberFormatException nfe) {
            Logger.getInstance().error(getClass(), nfe);
          }
        }
      });
      
      // Row 0 of IMPORT_SIGN_CHOICE supplies the keys and row 1 the labels.
      createRadioButtons(getAppResStr("Signatur-Import"), 
          Parameter.IMPORT_SIGN_CHOICE[0], 
          Parameter.IMPORT_SIGN_CHOICE[1], 
          Parameter.IMPORT_SIGN);      
    } // if is professional
    
    // MAIL Tab
    newPanel(getAppResStr("Email"));
    
    mailServer = createTextField(getAppResStr("SMTP-Server-Name"), 40);
    mailPort = createIntField("Port", Parameter.MAIL_PORT);
    mailProt = createTextField("Protocol", Parameter.MAIL_PROTOCOL, 10);
    this.setToolTipText(getAppResStr("z.B.") + " smtps, smtp, TLSv1.2 ...");
    // 587 => smtp, 465 => smtps
    mailPort.addContentChangeListener(new ContentChangeListener() {
      public void contentChanged(int changeType) {
        // Change type 1 is skipped, so the check runs only for the other kinds of change.
        if (changeType == 1) {
          return;
        }
        // Example: if the port becomes 587 while the protocol reads "smtps", the protocol is set
        // to "smtp" and a message is kept; if it already reads "smtp", nothing happens.
        if ("587".equals(mailPort.getText()) && !"smtp".equals(mailProt.getText())) {
          mailProt.setTextAsEditBeginValue("smtp");
          FrParam.this.setMessageToKeep("Protocol changend", "acceptRM");
        } else if ("465".equals(mailPort.getText()) && !"smtps".equals(mailProt.getText())) {
          mailProt.setTextAsEditBeginValue("smtps");
          FrParam.this.setMessageToKeep("Protocol changend", "acceptRM");
        }
      }
    });
    mailTrust = createTextField(getAppResStr("SSL_Trust"), Parameter.MAIL_SMTP_SSL_TRUST, 20);
    
    mailUserName = createTextField(getAppResStr("Email-Benutzername"), 40);
    mailPassword = createPasswordField(getAppResStr("Email-Passwort"), 40);
    
    mailSender = createTextField(getAppResStr("Email-Sender-Adresse"), 40);
    // This field is bound to a Parameter key, but no reference to it is kept.
    createIntField(getAppResStr("Max_Laenge"), Parameter.MAX_EMAIL_BODY_LENGTH);
    this.setToolTipText(getAppResStr("Max_Laenge_TTT"));

    MustButton btnSnd = new MustButton(getAppResStr("Test-E-Mail_senden"));
    // The test mail uses the values currently typed into the fields, so settings can be tried
    // before they are saved.
    btnSnd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sendTestEmail();
      }
    });
    currentAttributeList.append(btnSnd);

    // Sicherheit Tab
    newPanel(getAppResStr("Sicherheit"));

    // DoUser is used only to check which admin users exist; a group or a mandatory login can be
    // set only when an admin exists, and the login option also needs that admin to have a
    // password.
    DoUser doUser = new DoUser(GlobalInWui.getInstance());
    currentAttributeList.appendTopic(getAppResStr("Achtung_Administrator_Hinweis"));
    defaultUserGroup = createChoice(getAppResStr("Unterlassungs-Benutzergruppe"), ApplConst.USER_GROUPS);
    defaultUserGroup.setToolTipText(getAppResStr("Tooltip_Gruppe_nicht_explizit_erfasster_Benutzer"));
    defaultUserGroup.setEnabled(doUser.hasAdminUser());
    MustCheckBox userLoginMandatory = createCheckBox(getAppResStr("Benutzeranmeldung"), 
        Parameter.USER_LOGIN_MANDATORY, getAppResStr("immer_erforderlich"));
    userLoginMandatory.setEnabled(doUser.hasAdminUserWithPassword());
    createIntField(this.getTranslation("TEXT_DB_BACKUP"), Parameter.BACKUP_REMINDER_DAYS);
    currentAttributeList.append(this.getAppResStr("Tage_nach_letzer_Datensicherung_erneut_zur_Sicherung_auffordern"));

    
 // RFID Tab
    if (Global.isRfidModule()) {
      // Keys "P"/"O" for writing and "L"/"A" for reading are the stored values; the labels are
      // only what is shown.
      newPanel("RFID");
      createRadioButtons(getAppResStr("Transponder_schreiben"),
          new String[] {"P", "O"},
          new String[] {getAppResStr("mit_Perpustakaan"), getAppResStr("extern")},
          Parameter.RFID_WRITE);
      createRadioButtons(getAppResStr("Transponder_lesen"),
          new String[] {"L", "A"},
          new String[] {getAppResStr("wenn_Ausleihe_/_Ruecknahme_geoeffnet"), getAppResStr("immer")},
          Parameter.RFID_READ);   
      createCheckBox(getAppResStr("Diebstahlschutz"), 
          Parameter.RFID_CHECK_IN_OUT, getAppResStr("Bei_Ausleihe_Transponder_freigeben_und_bei_Ruecknahme_sperren"));
    }
    
     // Sonstiges
    newPanel(getAppResStr("Sonstiges"));

    // Added to paramComp so it is kept with the dialog's other parameter components.
    ParamCharsetChooser charsetChooser = new ParamCharsetChooser(GlobalInWui.getInstance(), parameterStore);
    currentAttributeList.append(getAppResStr("CSV-Standardzeichensatz"), charsetChooser);
    paramComp.add(charsetChooser);
    
    createCheckBox(getAppResStr("Problem-Logging"),
        Parameter.LOGGING_PROBLEMS_INIT, getAppResStr("Datei_application.log_bei_jedem_Start_neu_beginnen"));
    logging = createRadioButtons(getAppResStr("Aenderungs-Logging"), 
        new String[] {"no", "user", "public"},
        new String[] {getAppResStr("inaktiv"), getAppResStr("in_Benutzerordner"), getAppResStr("in_gemeinsamen_Ordner")},
        Parameter.LOGGING);
    // Option index 2 ("public") is disabled when os.name contains "linux", ignoring case; the
    // other options stay enabled.
    logging.setEnabled(2, System.getProperty("os.name").toLowerCase().indexOf("linux") == -1);
    logDir = createDirectorySpecification(getAppResStr("Logging-Ordner"), Parameter.LOGGING_DIR);
    // Each selection change re-evaluates whether the log directory can be edited.
    logging.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        controlLogging();
      }
    });
    
    createIntField(getAppResStr("Offene_Fenster_schliessen"), Parameter.SECONDS_OF_INACTIVTY_FOR_CLOSING);
    append(getAppResStr("Sekunden_nach_letzter_Benutzer-Aktivitaet"));

    opacSynchAddr = createTextField(getAppResStr("OPAC-Synchronisation"), Parameter.OPAC_SYNCH, 50);
    this.setToolTipText(getAppResStr("OPAC-Synch-Tooltip"));
    append(getAppResStr("Synch-ID") + ":");
    opacSynchId = createTextField(Parameter.OPAC_SYNCH_ID, 10);
    this.setToolTipText(getAppResStr("Synch-ID-Tooltip"));
    // The width of 10 only sizes the field; setMaxChars is what caps the input at 10 characters.
    opacSynchId.setMaxChars(10);

    // creationEnding finishes building the panels; controlLogging runs afterwards so logDir starts
    // in the right enabled state.
    creationEnding();

    controlLogging();
  }
  
  /**
   * Builds the form-definition editor bound to USER_DEFINED_LABEL_1, adds it to the current panel
   * and registers it in paramComp.
   */
  protected void createFormDefinitionUI() {
    FormDefinitionUI fdUI = new FormDefinitionUI(parameterStore, Parameter.USER_DEFINED_LABEL_1);
    fdUI.addTo(currentAttributeList);
    paramComp.add(fdUI);
  }

  /**
   * Builds a MailviaAPI from the unsaved field values, with "Test" passed among the header values
   * and a fixed one-line body. On success the result reads "Gesendet: <sender>". On failure the
   * exception is logged and its message is shown, or its simple class name when the message is
   * null. Either way the result appears in a text dialog.
   */
  private void sendTestEmail() {
    String result = null;
    MailviaAPI mail = new MailviaAPI(mailSender.getText(), 
        mailServer.getText(), mailPort.getIntValue(), mailSender.getText(), "Test",  
        mailUserName.getText(), mailPassword.getPasswordText(), mailTrust.getText());
    mail.setProtocol(mailProt.getText());
    mail.add("Test Perpustakaan e-mail");
    try {
      mail.sendReturnExc();
      result = getAppResStr("Gesendet") + ": " + mailSender.getText();
    } catch (Exception e) {
      Logger.getInstance().error(this.getClass(), e);
      String message = e.getMessage();
      if (message == null) {
        message = e.getClass().getSimpleName();
      }
      result = message;
    }
    StandardDialog.presentText(null, new String [] { result });
  }

  /** @return true wenn Eingabe akzeptiert wird */
  protected boolean isInputAccepted() {
    // the timeout field only exists in the professional edition
    if (sruTimeout != null && sruTimeout.getIntValue() <= 0) {
      // Example: a timeout of 0 selects and focuses the field, keeps the message "Mindestwert: 1"
      // and returns false without running the base checks; 1 passes on to the base class.
      sruTimeout.selectAll();
      sruTimeout.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Mindestwert") + ": " + "1", sruTimeout );
      return false;
    }
    return super.isInputAccepted();
  }
  
  /**
   * The window closes only after saveValues has returned.
   */
  protected void act() {
    saveValues();
    WinContr.getInstance().close(this);
  }
  
  /**
   * The base class loads the bound fields first. The unbound fields are then set as edit-begin
   * values from Parameter. controlProxyEnabling runs after the proxy checkbox is loaded so the
   * proxy fields' enabled state matches the stored flag.
   */
  protected void loadValues() {
    super.loadValues();
    defaultUserGroup.setSelectedItemKeyAsBeginValue(Parameter.getInstance().getDefaultUserGroup());
    if (Global.isProfessional()) {
      useProxy.setEditBeginSelected(Parameter.getInstance().isProxyPortToUse());
      proxyHost.setTextAsEditBeginValue(Parameter.getInstance().getProxyHost());
      proxyPort.setIntAsEditBeginValue(Parameter.getInstance().getProxyPort());
      proxyUser.setTextAsEditBeginValue(Parameter.getInstance().getProxyUser());
      proxyPassword.setTextAsEditBeginValue(Parameter.getInstance().getProxyPassword());
      controlProxyEnabling();
    }
    
    mailServer.setTextAsEditBeginValue(Parameter.getInstance().getMailServer());
    mailUserName.setTextAsEditBeginValue(Parameter.getInstance().getMailUser());
    mailPassword.setTextAsEditBeginValue(Parameter.getInstance().getMailPassw());
    mailSender.setTextAsEditBeginValue(Parameter.getInstance().getMailSender());
  }

  /**
   * The base class saves the bound fields first, then the unbound ones are written by hand. The
   * last steps apply stored values to running components and copy the user-defined label into
   * Forms.
   */
  protected void saveValues() {
    super.saveValues();
    Parameter.getInstance().setDefaultUserGroup(defaultUserGroup.getSelectedItemKey());
    // Same guard as in loadValues, since the proxy fields are null outside the professional
    // edition.
    if (Global.isProfessional()) {
      Parameter.getInstance().setProxyPortToUse(useProxy.isSelected());
      Parameter.getInstance().setProxyHost(proxyHost.getText());
      Parameter.getInstance().setProxyPort(proxyPort.getIntValue());
      Parameter.getInstance().setProxyUser(proxyUser.getText());
      Parameter.getInstance().setProxyPassword(proxyPassword.getPasswordText());
    }
    
    Parameter.getInstance().setMailServer(mailServer.getText());
    Parameter.getInstance().setMailUser(mailUserName.getText());
    Parameter.getInstance().setMailPassw(mailPassword.getPasswordText());
    Parameter.getInstance().setMailSender(mailSender.getText());
    
    // isModified refers to the edit-begin values set at load, so an unchanged synch address and ID
    // keep the change log.
    if (opacSynchAddr.isModified() || opacSynchId.isModified()) {
      // beim Wechsel der Synchronisation wird der Änderungslog geleert
      DoChangeLog doChangeLog = new DoChangeLog(Global.getInstance());
      doChangeLog.deleteAll();
     }
    // The list limit and the suggestion setting are read back from Parameter after the base save,
    // so the new values take effect without a restart.
    AbstractDataListFrame.setMaxListEntries(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
    ChoiceManager.setActive(Parameter.getInstance().getValueAsBoolean(Parameter.PRESENT_SUGGESTION));
    
    String userDefinedLabel1 = Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1);
    // The label goes into the form definition under key "901" only if it is longer than 8
    // characters, does not end with the fixed suffix checked here, and the map exists; otherwise
    // the map is left untouched.
    if (!userDefinedLabel1.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0") && userDefinedLabel1.length() > 8 
        && Forms.userDefinedFormDefintion != null) {
      Forms.userDefinedFormDefintion.put("901", userDefinedLabel1);
    }

  }
  
  /**
   * Returns early outside the professional edition, where the proxy fields are null. Otherwise the
   * checkbox state enables or disables all four proxy fields together.
   */
  private void controlProxyEnabling() {
    if (!Global.isProfessional()) {
      return;
    }
    proxyHost.setEnabled(useProxy.isSelected());
    proxyPort.setEnabled(useProxy.isSelected());
    proxyUser.setEnabled(useProxy.isSelected());
    proxyPassword.setEnabled(useProxy.isSelected());
  }
  
  /**
   * Called at the end of the constructor and on each logging change; the directory is editable
   * only while "public" is selected.
   */
  private void controlLogging() {
    logDir.setEnabled(logging.getSelectedKey().equals("public"));
  }

}

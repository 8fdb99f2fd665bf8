/*
 * Sends reminder emails for each entry of a ReminderBuffer and writes every outcome as a row of an
 * HTML report. proceed loads each reader, picks the opening and closing texts, with non-empty
 * texts from the reader group taking precedence, and then mails the guardian, private and business
 * addresses as enabled. sendMail routes the message either to the local mail client, for mode "C",
 * or through the configured server. The body builders read the shared fields doLeser,
 * curBeginText, curClosingText and the print flags, so they depend on proceed having set these for
 * the current reader first.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Mail;
import de.lorvatra.util.MailviaAPI;
import de.lorvatra.util.StringFunctions;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.LetterData;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public class SlowMail {
  private ExtendedSessionResources esd;
  private boolean printSignature;
  private boolean printLabel;
  private boolean printDate;
  private boolean printPrice;
  private AliveConfirmer aliveConfirmer;
  private StatusInfoPresenter statusInfoPresenter;
  /**
   * The counters are not reset in proceed, so repeated calls on one instance add to the same
   * totals.
   */
  private int countSend = 0;
  private int countFailed = 0;
  private int countIgnore = 0;
  private DoLeser doLeser;
  private DoLeserGru doLeserGru;
  private HtmlFile report = null;
  /**
   * These default texts are read once, at construction, and are used whenever the reader's group
   * supplies no text of its own.
   */
  private String beginText = Parameter.getInstance().getDueText1();
  private String closingText = Parameter.getInstance().getDueText2();
  /**
   * These hold the texts for the reader being processed and are reset to the defaults on every
   * loop pass.
   */
  private String curBeginText = beginText;
  private String curClosingText = closingText;
  private boolean useMailPrivate = Parameter.getInstance().isUseMailPrivate();
  private boolean useMailBusiness = Parameter.getInstance().isUseMailBusiness();

  public SlowMail(ExtendedSessionResources esd, AliveConfirmer aliveConfirmer) {
    this.esd = esd;
    this.aliveConfirmer = aliveConfirmer;
    // This sets a static field on Mail, so the limit applies to every Mail use in the process, not
    // only to this instance.
    Mail.bodyLengthLimit = Parameter.getInstance().getValueAsInt(Parameter.MAX_EMAIL_BODY_LENGTH);
  } // ctor

  public String getFileName() {
    return "MailJournal";
  } // getFileName

  public void setStatusInfoPresenter(StatusInfoPresenter statusInfoPresenter) {
    this.statusInfoPresenter = statusInfoPresenter;
  } // setStatusInfoPresenter

  /**
   * Loads the reminders stored under reminderNi and sends them in mode "S". Any mode other than
   * "C" goes through the server. Signature, label and date are printed, but the price is not.
   */
  public void proceed(DataObjectConstructionDetails constructionDetails, int reminderNi, String outputPath) throws IOException {
    ReminderBuffer reminderBuffer = new ReminderBuffer();
    reminderBuffer.load(esd.getConnection(), reminderNi);
    proceed(constructionDetails, "S", reminderBuffer, true, true, true, false, outputPath);
  } // proceed

  /**
 * Verarbeite die Daten.
 * Ein HTML-File liefert eine Liste mit den gesendeten Mails.
 * @throws IOException
 */
  public void proceed(DataObjectConstructionDetails constructionDetails,
      String sendMode, ReminderBuffer reminderBuffer, boolean printSignature, boolean printLabel, 
      boolean printDate, boolean printPrice, String outputPath) throws IOException {
    this.printSignature = printSignature;
    this.printLabel = printLabel;
    this.printDate = printDate;
    this.printPrice = printPrice;
    doLeser = new DoLeser(esd);
    report = new HtmlFile(outputPath + File.separator + getFileName(), R.getString("Saeumnismail-Protokoll"), "Perpustakaan");
    report.outputHeader();
    report.writeln("<h1>" + R.getString("Saeumnismail-Protokoll") + "</h1>");
    report.writeln(R.getString("Gesendet_am") + ": " + new DateString().getEditableDateStringShort() + "<br>");
    report.writeln("<br>");
    report.writeln("<table>");
    report.writeTableHeader(new String[] { R.getString("Empfaenger"), R.getString("Email"), R.getString("Status") });
    setStatusInformation(R.getString("Ermittle_saeumige_Leser"));

    // The index starts at -1 and is incremented before use, so the continue for ignored entries
    // still moves forward. With an empty buffer, size()-1 is -1 and the loop never runs. The loop
    // also stops early once aliveConfirmer reports that it should no longer run.
    int index = -1;
    while (aliveConfirmer.isToRun() && index < reminderBuffer.data.size() - 1) {
      index++;
      ReminderData reminderData = reminderBuffer.data.elementAt(index);
      if (reminderData.ignore) {
        countIgnore++;
        continue;
      }
      
      doLeser.load(reminderData.leserNi);
      setStatusInformation(doLeser.getTitledFullName());

      // The texts are reset here so that a previous reader's group texts do not carry over to a
      // reader without a group.
      curBeginText = beginText;
      curClosingText = closingText;
      // Only a positive LeserGruNi counts as a group. The DoLeserGru is created lazily on first
      // use and then reused for later readers.
      if (doLeser.getInt("LeserGruNi") > 0) {
        if (doLeserGru == null) {
          doLeserGru = new DoLeserGru(esd);
        }
        doLeserGru.load(doLeser.getInt("LeserGruNi"));
        String s = doLeserGru.getText("MahnTxBeg");
        // An empty group text keeps the default.
        if (s.length() > 0) {
          curBeginText = s;
        }
        s = doLeserGru.getText("MahnTxEnd");
        if (s.length() > 0) {
          curClosingText = s;
        }
      }

      // eMail stays null only if none of the three branches ran. In that case a single "not
      // possible" row is written and countFailed is incremented.
      String eMail = null;
      String status = null;
      // Guardian mails require the ADMINISTER_GUARDIAN parameter and pass withName=true, which
      // appends the reader's first name to the subject. A single reader can therefore produce up
      // to three mails and three report rows.
      if (doLeser.getText("ErBeEmail").length() > 0 && Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN)) {
        eMail = doLeser.getText("ErBeEmail");
        status = sendMail(sendMode, reminderData, eMail, true);
        report.writeTableRow(new String[] { doLeser.getTitledFullNameErBe(), eMail, status });
      }
      if (useMailPrivate && doLeser.getText("emailPriv").length() > 0) {
        eMail = doLeser.getText("emailPriv");
        status = sendMail(sendMode, reminderData, eMail, false);
        report.writeTableRow(new String[] { doLeser.getTitledFullName(), eMail, status });
      }
      if (useMailBusiness && doLeser.getText("emailGesch").length() > 0) {
        eMail = doLeser.getText("emailGesch");
        status = sendMail(sendMode, reminderData, eMail, false);
        report.writeTableRow(new String[] { doLeser.getTitledFullName(), eMail, status });
      }
      if (eMail == null) {
        report.writeTableRow(new String[] { doLeser.getTitledFullName(), R.getString("Ohne_Angabe"), 
            R.getString("Senden_nicht_moeglich") });
        countFailed++;
      }
    }
    report.writeln("</table>");
    report.writeln("<br>");
    // The summary totals are written after the table has been closed.
    report.writeln(R.getString("Gesendete_mails") + ": " + countSend + "<br>");
    report.writeln(R.getString("Zurueckgewiesene_mails") + ": " + countFailed + "<br>");
    report.writeln(R.getString("Geschonte_Leser") + ": " + countIgnore + "<br>");
    report.outputFooter();
    report.close();
  } // proceed

  /**
   * In client mode the returned status comes from the last address token; in server mode it comes
   * from the single send attempt.
   */
  private String sendMail(String sendMode, ReminderData reminderData, String eMailAddresses, boolean withName) {
    String status = "?"; //$NON-NLS-1$
    String mailSubject = Parameter.getInstance().getMailSubject();
    if (withName) {
      mailSubject += " " + R.getString("fuer")  + " " + doLeser.getText("Vorname"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if ("C".equals(sendMode)) {
      // The address string is split on commas and each token is trimmed. For example, "a@x, b@y"
      // opens two client editors and increases countSend by 2.
      StringTokenizer stringTokenizer = new StringTokenizer(eMailAddresses,",");
      while (stringTokenizer.hasMoreTokens()) {
        String token = stringTokenizer.nextToken().trim();
        status = sendMailViaClient(reminderData, token, mailSubject, withName);
      }
    } else {
      // The server path passes the whole address string as-is, without splitting it.
      status = sendMailViaServer(reminderData, eMailAddresses, mailSubject, withName);
    }
    return status;
  } // sendMail

  private String sendMailViaClient(ReminderData reminderData, String eMailAddresses, String mailSubject, boolean withName) {
    // Only the mail client's editor is opened here, yet the message is already counted as sent and
    // reported with the status "Email_verfasst".
    Mail.editMail(eMailAddresses, mailSubject, getBodyTop(withName), getBodyBody(reminderData), getBodyBottom());
    countSend++;
    return R.getString("Email_verfasst");
  } // sendMailViaClient

  private String sendMailViaServer(ReminderData reminderData, String eMailAddresses, String mailSubject, boolean withName) {
    MailviaAPI mailviaAPI = new MailviaAPI(eMailAddresses, 
        Parameter.getInstance().getMailServer(), 
        Parameter.getInstance().getValueAsInt(Parameter.MAIL_PORT), 
        Parameter.getInstance().getMailSender(), 
        mailSubject,
        Parameter.getInstance().getMailUser(), 
        Parameter.getInstance().getMailPassw(), 
        Parameter.getInstance().getValue(Parameter.MAIL_SMTP_SSL_TRUST));
    // The protocol is set separately because the constructor takes no protocol argument.
    mailviaAPI.setProtocol(Parameter.getInstance().getValue(Parameter.MAIL_PROTOCOL));
    // The body lines are appended in a fixed order: top, then item list, then bottom.
    Vector vector = getBodyTop(withName);
    for (int count = 0; count < vector.size(); count++) {
      String zeile  = (String)vector.elementAt(count);
      mailviaAPI.add(zeile);
    }
    vector = getBodyBody(reminderData);
    for (int count = 0; count < vector.size(); count++) {
      String zeile  = (String)vector.elementAt(count);
      mailviaAPI.add(zeile);
    }
    vector = getBodyBottom();
    for (int count = 0; count < vector.size(); count++) {
      String zeile  = (String)vector.elementAt(count);
      mailviaAPI.add(zeile);
    }
    // The status starts as success and is replaced on failure by the exception message. If that
    // message is null, the exception's simple class name is used, so the report cell is never
    // null.
    String status = R.getString("Gesendet");
    try {
      mailviaAPI.sendReturnExc();
      countSend++;
    } catch (Exception ex) {
      Logger.getInstance().error(getClass(), ex);
      status = ex.getMessage();
      if (status == null) {
        status = ex.getClass().getSimpleName();
      }
      countFailed++;
    }
    return status;
  } // sendMailViaServer

  private Vector<String> getBodyTop(boolean withName) {
    Vector<String> vector = new Vector<String>();
    // The layout is: salutation, blank line, the opening text split into lines, blank line.
    vector.add(doLeser.getSalutation(withName));
    vector.add("");
    String[] stringArr = StringFunctions.getStringLines(curBeginText);
    for (int count = 0; count < stringArr.length; count++) {
      vector.add(stringArr[count]);
    }
    vector.add("");
    return vector;
  } // getBodyTop

  private Vector<String> getBodyBody(ReminderData reminderData) {
    Vector<String> vector = new Vector<String>();
    int rakzeiLength = 0;
    for (LetterData.Media media : reminderData.mediaVector) {
      if (media.rakzei.length() > rakzeiLength) {
        rakzeiLength = media.rakzei.length();
      }
    }
    for (LetterData.Media media : reminderData.mediaVector) {
      // Each item becomes one line with its fields joined by " / ", always starting with itemType
      // and rakzei. With printSignature and printLabel set, for example, the line reads "itemType
      // / rakzei / signature / label".
      String text = media.itemType + " / " + media.rakzei;
      if (printSignature) {
        text += " / " + media.signature;
      }
      if (printLabel) {
        text += " / " + media.label;
      }
      if (printDate) {
        text += " / " + new DateString(media.dueDate).getEditableDateStringShort();
      }
      if (printPrice) {
        text += " / " + StandardDecimalFormat.getInstance().format(media.price);
      }
      vector.add(text);
    }
    return vector;
  } // getBodyBody

  private Vector<String> getBodyBottom() {
    Vector<String> vector = new Vector<String>();
    vector.add("");
    // The layout is a blank line followed by the closing text split into lines.
    String[] stringArr = StringFunctions.getStringLines(curClosingText);
    for (int count = 0; count < stringArr.length; count++) {
      vector.add(stringArr[count]);
    }
    return vector;
  } // getBodyBottom

  /**
   * Pads the text with spaces on the right up to extendTo characters. A text that is already at
   * least that long is returned unchanged.
   */
  private String extend(String text, int extendTo) {
    String w = text;
    while (w.length() < extendTo) {
      w += " ";
    }
    return w;
  } // extend

  private void setStatusInformation(String text) {
    // Without a presenter, status messages go only to the debug log.
    if (statusInfoPresenter != null) {
      statusInfoPresenter.setStatusInformation(text);
    } else {
      Logger.getInstance().debug(getClass(), text);
    }
  } // setStatusInformation

  /**
   * Returns null until proceed has run at least once.
   */
  public HtmlFile getReport() {
    return report;
  }

} // SlowMail

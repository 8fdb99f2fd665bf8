/*
 * Sends a reader an e-mail listing the account, using the mail settings held in Parameter.
 * sendMail loads the reader into the inherited doLeser, picks the recipient and builds the
 * subject. It then assembles the body from three ordered line sets: salutation and opening text,
 * the account media filled in by the inherited addAccountMedia, and the closing text. Successes
 * and failures are counted, and the returned string tells the caller the outcome.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.MailviaAPI;
import de.lorvatra.util.StringFunctions;

import java.util.LinkedHashSet;

public class AccountMail extends LoanMail {

	private int countSend = 0;
	private int countFailed = 0;
	private int countIgnore = 0;
	
	private String beginText = Parameter.getInstance().getValue(Parameter.ACCOUNT_MAIL_BEGIN);
	private String closingText = Parameter.getInstance().getValue(Parameter.ACCOUNT_MAIL_ENDING);

	/**
	 * The opening and closing texts used for the body start out as the configured texts.
	 */
	private String curBeginText = beginText;
	private String curClosingText = closingText;

	private boolean useMailPrivate = Parameter.getInstance().isUseMailPrivate();
	private boolean useMailBusiness = Parameter.getInstance().isUseMailBusiness();

	public AccountMail(DesktopExtendedSessionResources esd) {
		super(esd);
	}

	/**
	 * Synchronized because every call reloads the shared doLeser before reading from it.
	 */
	public synchronized String sendMail(int leserNi) {
		String result = null;
		doLeser.load(leserNi);
		String recipient = null;
		boolean writeToGuardianIfAvailable = Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN);
		// Mail goes to the guardian address alone when the guardian parameter is on and that
		// address is set. Otherwise the private and business addresses allowed by the parameters
		// are joined with ";".
		if ((!writeToGuardianIfAvailable) || "".equals(doLeser.getText("ErBeEmail"))) {
			if (useMailPrivate && doLeser.getText("emailPriv").length() > 0) {
				if (recipient != null && !"".equals(recipient)) {
					recipient += ";" + doLeser.getText("emailPriv");
				} else {
					recipient = doLeser.getText("emailPriv");
				}
			}
			if (useMailBusiness && doLeser.getText("emailGesch").length() > 0) {
				if (recipient != null && !"".equals(recipient)) {
					recipient += ";" + doLeser.getText("emailGesch");
				} else {
					recipient = doLeser.getText("emailGesch");
				}
			}
		} else {
			recipient = doLeser.getText("ErBeEmail"); // for guardian
		}
		// Without an address, null is returned and neither counter changes.
		if (recipient == null || "".equals(recipient)) {
			Logger.getInstance().debug(this.getClass(), "no recepient to send to");
			return null;
		}

		String subject = Parameter.getInstance().getValue(Parameter.ACCOUNT_MAIL_SUBJECT);
		// The reader's first name is appended whenever the guardian parameter is on, even when the
		// mail goes to the reader's own addresses.
		if (writeToGuardianIfAvailable) {
			subject += " " + R.getString("fuer") + " " + doLeser.getText("Vorname");
		}
		MailviaAPI mail = new MailviaAPI(
				recipient, 
				Parameter.getInstance().getMailServer(), 
				Parameter.getInstance().getValueAsInt(Parameter.MAIL_PORT), 
				Parameter.getInstance().getMailSender(), 
				subject, 
				Parameter.getInstance().getMailUser(),
				Parameter.getInstance().getMailPassw(),
				Parameter.getInstance().getValue(Parameter.MAIL_SMTP_SSL_TRUST));
		mail.setProtocol(Parameter.getInstance().getValue(Parameter.MAIL_PROTOCOL));
		final String bcc = Parameter.getInstance().getValue(Parameter.ACCOUNT_MAIL_BCC);
		if (!"".equals(bcc)) {
			mail.addRecipientBCC(bcc);
		}
		for (String line : getBodyTop(writeToGuardianIfAvailable)) {
			mail.add(line);
		}
		for (String line : getBodyBody()) {
			mail.add(line);
		}
		for (String line : getBodyBottom()) {
			mail.add(line);
		}
		try {
			mail.sendReturnExc();
			countSend++;
			result = esd.getAppResStr("Gesendet") + ": " + recipient;
		} catch (final Exception e) {
			Logger.getInstance().error(getClass(), e);
			String _result = e.getMessage();
			if (_result == null) {
				_result = e.getClass().getSimpleName();
			}
			result = _result;
			countFailed++;
		}
		return result;
	}

	/**
	 * A LinkedHashSet keeps insertion order but drops repeated lines, so the second empty line
	 * here, and any repeated line of the opening text, appears only once.
	 */
	private LinkedHashSet<String> getBodyTop(boolean forGuardian) {
		final LinkedHashSet<String> result = new LinkedHashSet<String>();
		result.add(doLeser.getSalutation(forGuardian));
		result.add("");
		final String[] beginLines = StringFunctions.getStringLines(curBeginText);
		for (int i = 0; i < beginLines.length; i++) {
			result.add(beginLines[i]);
		}
		result.add("");
		return result;
	}

	private LinkedHashSet<String> getBodyBody() {
		final LinkedHashSet<String> result = new LinkedHashSet<String>();
		addAccountMedia(result);
		return result;
	}

	private LinkedHashSet<String> getBodyBottom() {
		final LinkedHashSet<String> result = new LinkedHashSet<String>();
		result.add("");
		final String[] closingLines = StringFunctions.getStringLines(curClosingText);
		for (int i = 0; i < closingLines.length; i++) {
			result.add(closingLines[i]);
		}
		return result;
	}

	/**
	 * Pads with trailing spaces to at least num characters; longer text is returned unchanged.
	 */
	private String extend(String text, int num) {
		String result = text;
		while (result.length() < num) {
			result += " ";
		}
		return result;
	}
}

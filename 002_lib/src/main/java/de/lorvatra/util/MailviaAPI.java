package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Use this class to send mails the first and easy way. No dynamic configuration provided. 
 */

public class MailviaAPI {
	// to is the only Recipient which is mandatory(!) and can be added by constructor
	private StringBuilder body = new StringBuilder();
	/**
	 * Each list holds single addresses after splitting on comma or semicolon; duplicates are kept.
	 */
	private Vector<String> recipients = new Vector<String>();
	private Vector<String> recipientsCC = new Vector<String>();
	private Vector<String> recipientsBCC = new Vector<String>();
	private String smtpHost;
	private int port;
	private String protocol = "smtps";
	private String sender;
	private String subject;
	private String user;
	private String password;
	private String smtpSslTrust; // "mail.smtp.ssl.trust"
	private String attachedFile;

	public MailviaAPI(String to, String smtpHost, String sender, String subject) {
		this(to, smtpHost, -1, sender, subject, null, null);
	}

	public MailviaAPI(String to, String smtpHost, String sender, String subject, String user, String password) {
		this(to, smtpHost, -1, sender, subject, user, password);
	}

	public MailviaAPI(String to, String smtpHost, int port, String sender, String subject, String user, String password) {
		this(to, smtpHost, port, sender, subject, user, password, null);
	}

	/**
	 * Port 0 or -1 is read as unset and becomes 465, the usual implicit-TLS port that matches the
	 * default protocol "smtps".
	 */
	public MailviaAPI(String to, String smtpHost, int port, String sender, String subject, String user, String password, String smtpSslTrust) {
		Logger.getInstance().debug(getClass(), "preparing mail to " + to);
		addRecipient(to);
		this.smtpHost = smtpHost;
		this.port = port;
		this.sender = sender;
		this.subject = subject;
		this.user = user;
		this.password = password;
		this.smtpSslTrust = smtpSslTrust;
		/*
		 * Set port to 465 if no port is given.
		 */
		if (port == 0 || port == -1)
			this.port = 465;
	}

	/**
	 * Set the protocol manually. It is used for "mail.transport.protocol"
	 * and to get the transport.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void addRecipient(String r) {
		Logger.getInstance().debug(getClass(), "adding to-recipient " + r);
		// Empty tokens are dropped, so "a@x;;b@x" adds two recipients and an empty string adds
		// none.
		StringTokenizer tokenizer = new StringTokenizer(r, ",;", false);
		while (tokenizer.hasMoreTokens()) {
			String m = tokenizer.nextToken().trim();
			recipients.add(m);
		}
	}

	public void addRecipientCC(String r) {
		Logger.getInstance().debug(getClass(), "adding cc-recipient " + r);
		StringTokenizer tokenizer = new StringTokenizer(r, ",;", false);
		while (tokenizer.hasMoreTokens())
			recipientsCC.add(tokenizer.nextToken().trim());
	}

	public void addRecipientBCC(String r) {
		Logger.getInstance().debug(getClass(), "adding bcc-recipient " + r);
		StringTokenizer tokenizer = new StringTokenizer(r, ",;", false);
		while (tokenizer.hasMoreTokens())
			recipientsBCC.add(tokenizer.nextToken().trim());
	}

	public void setAttachement(String path) {
		attachedFile = path;
	}

	/**
	 * Append an empty line to body.
	 */
	public void addEmptyLine() {
		add(false, "");
	}

	/**
	 * Append s to the body text.
	 */
	public void add(String s) {
		add(false, s);
	}

	/**
	 * Append s to the body text in a new line, if already some body lines exist.
	 * If startWithNewLine is true, a new NL character is also added.
	 * 
	 * @param startWithNewLine	whether to add an additional line break first
	 * @param s	the text to append
	 */
	public void add(boolean startWithNewLine, String s) {
		// The separator comes before each new line, never at the end, so the body never ends with
		// a line break. On an empty body, add(true, s) still starts with one blank line.
		if (body.length() > 0)
			body.append("\n");
		if (startWithNewLine)
			body.append("\n");
		body.append(s);
	}

	/**
	 * Send mail.
	 */
	public boolean send() {
		Logger.getInstance().debug(getClass(), "send called");
		boolean ok = true;
		try {
			sendReturnExc();
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			ok = false;
		}
		return ok;
	}

	/**
	 * Same as send(), but returns exceptions instead of logging them.
	 */
	public void sendReturnExc() throws AddressException, MessagingException {
		// Ports 25 and 11025 take the variant without forced TLS or authentication properties;
		// every other port goes through the TLS path.
		if (port == 25 || port == 11025)
			sendReturnExcOldPort25();
		else {
			sendReturnExcNew();
		}
	}

	/**
	 * Is used for ports 25 and 11025.
	 */
	public void sendReturnExcOldPort25() throws AddressException, MessagingException {
		Logger.getInstance().debug(getClass(), "sending old port 25 variant");
		Logger.getInstance().debug(getClass(), "smtpHost = " + smtpHost);
		Logger.getInstance().debug(getClass(), "port = " + port);
		Logger.getInstance().debug(getClass(), "protocol = " + protocol);

		Properties props = new Properties();
		addProp(props, "mail.transport.protocol", protocol);
		addProp(props, "mail.smtp.host", smtpHost);
		addProp(props, "mail.smtp.port", String.valueOf(port));
		// Authentication is switched on only when a user name is given; with no user, the plain
		// static send is used.
		if (user != null && user.length() > 0) {
			addProp(props, "mail.smtp.auth", "true");
		}

		Session session = Session.getInstance(props);

		// create a Message object passing it the Session object
		// (like creating an e-mail form in e-mail client)
		Message message = new MimeMessage(session);

		// setting recipient like setting To, CC and BCC fields in e-mail form
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, parseRecipients(recipients));
		if (recipientsCC.size() > 0)
			message.setRecipients(Message.RecipientType.CC, parseRecipients(recipientsCC));
		if (recipientsBCC.size() > 0)
			message.setRecipients(Message.RecipientType.BCC, parseRecipients(recipientsBCC));

		// set send date
		message.setSentDate(new java.util.Date());

		// setting subject and body
		message.setSubject(subject);
		message.setText(body.toString());

		if (user != null && user.length() > 0) {
			Transport transport = session.getTransport(protocol);
			Logger.getInstance().debug(getClass(), "using transport with user " + user + " and password to connect");
			// The host alone is given here, so the port comes from the mail.smtp.port property.
			transport.connect(smtpHost, user, password);
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
		} else {
			Transport.send(message);
		}
	}

	/**
	 * Is used for all ports except 25 and 11025.
	 */
	public void sendReturnExcNew() throws AddressException, MessagingException {
		Logger.getInstance().debug(getClass(), "sending mail via host " + smtpHost + ", port " + String.valueOf(port)
				+ ", protocol = " + protocol);

		Properties props = new Properties();

		// The auth key must match the protocol name, since JavaMail reads properties under that
		// prefix.
		if ("smtps".equalsIgnoreCase(protocol)) {
			addProp(props, "mail.smtps.auth", "true");
		} else {
			addProp(props, "mail.smtp.auth", "true");
		}

		// Port 587 uses STARTTLS on a plain connection; all other ports open TLS directly.
		if (port == 587)
			addProp(props, "mail.smtp.starttls.enable", "true");
		else
			addProp(props, "mail.smtp.ssl.enable", "true");

		/*
		 * ssl.trust enthaelt den Host von dem man Zertifikate akzeptiert,
		 * z.B. smtp.server.example,mailin-01.mailhost.example
		 * 
		 * According to the javamail documentation one can supply a * instead of
		 * a specific host name to trust any host!
		 */
		if (smtpSslTrust != null && !"".equals(smtpSslTrust)) {
			Logger.getInstance().debug(getClass(), "trusting " + smtpSslTrust);
			// Only the smtp prefix is set here, so under the "smtps" protocol this key may not
			// apply to the transport.
			addProp(props, "mail.smtp.ssl.trust", smtpSslTrust);
		}
		
		addProp(props, "mail.transport.protocol", protocol);
		addProp(props, "mail.smtp.host", smtpHost);
		addProp(props, "mail.smtp.port", String.valueOf(port));

		Session session = null;
		if (user != null && user.length() > 0) {
			Logger.getInstance().debug(getClass(), "using PasswordAuthentication with user " + user + " and password to get a mail session using properties as set before");
			// The authenticator reads the user and password fields when the session asks for them,
			// not when the session is created.
			session = Session.getInstance(props, new Authenticator() {
				// override the getPasswordAuthentication method
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			});
		} else {
			Logger.getInstance().debug(getClass(), "getting mail session instance without user and password using properties as set before");
			session = Session.getInstance(props);
		}

		// create a Message object passing it the Session object
		// (like creating an e-mail form in e-mail client)
		Message message = new MimeMessage(session);

		// setting recipient like setting To, CC and BCC fields in e-mail form
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, parseRecipients(recipients));
		if (recipientsCC.size() > 0)
			message.setRecipients(Message.RecipientType.CC, parseRecipients(recipientsCC));
		if (recipientsBCC.size() > 0)
			message.setRecipients(Message.RecipientType.BCC, parseRecipients(recipientsBCC));

		// set send date
		message.setSentDate(new java.util.Date());

		// setting subject and body
		message.setSubject(subject);

		if (attachedFile != null) {
			Multipart multipart = new MimeMultipart();
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			// setting up the body to message body part
			messageBodyPart.setText(body.toString());
			multipart.addBodyPart(messageBodyPart);
			messageBodyPart = new MimeBodyPart();
			FileDataSource source = new FileDataSource(attachedFile);
			messageBodyPart.setDataHandler(new DataHandler(source));
			// The full path is given as the file name shown to the recipient.
			messageBodyPart.setFileName(attachedFile);
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);
		} else {
			addBody(message);
		}

		Transport transport = null;

		transport = session.getTransport(protocol);
		Logger.getInstance().debug(getClass(), "using transport with user " + user + " and password to connect");
		// connect receives user and password even when they are null, so a missing user still
		// reaches this call.
		transport.connect(smtpHost, port, user, password);
		transport.sendMessage(message, message.getAllRecipients());

		// close is not reached if connect or sendMessage throws.
		transport.close();
	}

	private void addProp(Properties props, String name, String value) {
		Logger.getInstance().debug(getClass(), "adding property " + name + ", value = " + value);
		props.put(name, value);
	}

	/**
	 * The addresses are joined and parsed as one list, so an invalid entry fails the whole list
	 * with an AddressException.
	 */
	private Address[] parseRecipients(Vector<String> recips) throws AddressException {
		StringBuilder b = new StringBuilder();
		for (String m : recips) {
			if (b.length() > 0)
				b.append(',');
			b.append(m);
		}
		Address[] addresses = InternetAddress.parse(b.toString());
		return addresses;
	}

	/**
	 * Protected, so subclasses can replace the plain-text body; it is not used when a file is
	 * attached.
	 */
	protected void addBody(Message message) throws MessagingException {
		message.setText(body.toString());
	}
}

package lib.common;

import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.InterruptibleProcessPool;
import de.lorvatra.util.Crypt;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.ImageIcon;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoUser;
import lib.data.DoVormerkung;

public class SIP2SocketResponderSession extends ExemptibleManagerImplementation {

	class Standards {
		String institutionId;
		String itemIdentifier;
		String patronIdentifier;
		String terminalPassword;

		Standards(String varData) {
			institutionId = getValueOf("AO", varData); //$NON-NLS-1$
			itemIdentifier = getValueOf("AB", varData); //$NON-NLS-1$
			patronIdentifier = getValueOf("AA", varData); //$NON-NLS-1$
			terminalPassword = getValueOf("AC", varData); //$NON-NLS-1$
		}
		String getResponse() {
			String result = ""; //$NON-NLS-1$
			result += pairFirst("AO", institutionId); //$NON-NLS-1$
			result += pair("AB", itemIdentifier); //$NON-NLS-1$
			result += pair("AA", patronIdentifier); //$NON-NLS-1$
			result += pair("AC", terminalPassword); //$NON-NLS-1$
			return result;
		}
	}

	class ReaderIdResult {
		int state; // 0 = all will be okay; 1 = patron not authenticated; 2 =
					// Leser invalid; 3 = Leser unknown
		String password;
		String stateDescription;
	}

	private static DateFormat DF_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$

	private Socket clientSocket;
	private Connection connection;
	private IdManager idManager;
	private ExtendedSessionResources sessionResources;
	private DoLeser currentReader;
	// Some database-datamodules:
	private LendTransaction lendTransaction;
	private DoUser doUser;
	private DoAusl doAusl;
	private DoVormerkung doVormerkung;
	private DoMedien doMedien;
	private DoKata doKata;
	private LoanAcceptance acceptance;

	public SIP2SocketResponderSession(Socket clientSocket) {
		this.clientSocket = clientSocket;
		connection = Global.getInstance().getPrivateConnection();
		idManager = new IdManager(connection);
		sessionResources = new ExtendedSessionResources() {
			public IdManager getIdManager() {
				return idManager;
			}

			public String getUserName() {
				return System.getProperty("user.name"); //$NON-NLS-1$
			}

			public Connection getConnection() {
				return connection;
			}

			public Locale getLocale() {
				return Locale.GERMANY;
			}

			@Override
			public String getFrameworkResourceString(String resourceKey) {
				return Global.getInstance().getResourceString(resourceKey, 0);
			}

			@Override
			public String getAppResStr(String resourceKey) {
				return R.getString(resourceKey);
			}

			public InterruptibleProcessPool getInterruptibleProcessPool() {
				return null;
			}

			public ImageIcon getImageIcon(String imageIconName) {
				return null;
			}

			public ImageIcon getImageIconIndividual(String imagePath) {
				return null;
			}

			public CurrentUser getCurrentUser() {
				return null;
			}

			public DoLeser getCurrentReader() {
				return null;
			}

			public IdentifiedReader getIdentifiedReader() {
				return null;
			}
		};
		register(currentReader = new DoLeser(sessionResources));
		register(lendTransaction = new LendTransaction(sessionResources));
		lendTransaction.setRfidMode(true);
		register(doUser = new DoUser(sessionResources));
		register(doAusl = new DoAusl(sessionResources));
		register(doVormerkung = new DoVormerkung(sessionResources));
		register(doMedien = new DoMedien(sessionResources));
		register(doKata = new DoKata(sessionResources));
		register(acceptance = new LoanAcceptance(sessionResources));
	}

	public void respond() {
		Logger.getInstance().debug(getClass(), "starting session / client listening"); //$NON-NLS-1$
		String inputLine;
		boolean alive = true;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
			while (GlobalStd.isShutdownRequested() == false && alive && (inputLine = in.readLine()) != null) {
				Logger.getInstance().debug(getClass(), "request  = " + inputLine); //$NON-NLS-1$
				// prepare request arguments
				String id = ""; //$NON-NLS-1$
				String data = ""; //$NON-NLS-1$
				if (inputLine.length() >= 2)
					id = inputLine.substring(0, 2);
				if (inputLine.length() > 2)
					data = inputLine.substring(2);

				// process request
				if ("99".equals(id)) { //$NON-NLS-1$
					out.write(acsStatus(data));
				} else if ("93".equals(id)) { //$NON-NLS-1$
					out.write(login(data));

				} else if ("23".equals(id)) { //$NON-NLS-1$
					out.write(startPatronSession(data));

				} else if ("63".equals(id)) { //$NON-NLS-1$
					out.write(patronInformation(data));

				} else if ("09".equals(id)) { //$NON-NLS-1$
					out.write(checkin(data));

				} else if ("11".equals(id)) { //$NON-NLS-1$
					out.write(checkout(data));

				} else if ("17".equals(id)) { //$NON-NLS-1$
					out.write(itemInformation(data));

				} else if ("29".equals(id)) { //$NON-NLS-1$
					out.write(renew(data));

				} else if ("65".equals(id)) { //$NON-NLS-1$
					out.write(renewAll(data));

				} else if ("37".equals(id)) { //$NON-NLS-1$
					out.write(feePaid(data));

				} else if ("35".equals(id)) { //$NON-NLS-1$
					out.write(endPatronSession(data));

				} else if ("kill".equals(inputLine)) { //$NON-NLS-1$
					alive = false;
				} else {
					out.write(id + " not implemented, yet"); //$NON-NLS-1$
					Logger.getInstance().warn(getClass(), id + " not implemented, yet"); //$NON-NLS-1$
				}
				out.write("\r"); //$NON-NLS-1$
				out.flush();
			}
			Logger.getInstance().debug(getClass(), "ending session / client listening"); //$NON-NLS-1$
		} catch (SocketException e) {
			Logger.getInstance().debug(getClass(), "socket connection lost"); //$NON-NLS-1$
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		} finally {
			try {
				clientSocket.close();
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
			doUser.free();
			doAusl.free();
			doVormerkung.free();
			doMedien.free();
			doKata.free();
			lendTransaction.free();
			Global.getInstance().takeBackConnection(connection);
		}
	}

	private String acsStatus(String data) {
		String response = "98"; //$NON-NLS-1$
		// Online status form ACS?:
		response += "YYYYYY"; //$NON-NLS-1$
		// Max printwidth per line:
		response += "999"; //$NON-NLS-1$
		// Supported levels:
		response += "010"; //$NON-NLS-1$
		// Current dateTime:
		String formattedDate = DF_YYYYMMDDHHMMSS.format(new Date(System.currentTimeMillis()));
		response += formattedDate.substring(0, 8) + "    " + formattedDate.substring(8); //$NON-NLS-1$
		// Sip protocol version:
		response += "2.00"; //$NON-NLS-1$
		// Institution identifier:
		response += pair("AO", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		// Supported function list:
		String bx = "Y"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "N"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		bx += "Y"; //$NON-NLS-1$
		response += pair("BX", bx); //$NON-NLS-1$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String login(String data) {
		String varData = data.substring(2);
		String userId = getValueOf("CN", varData); //$NON-NLS-1$
		String password = getValueOf("CO", varData); //$NON-NLS-1$

		String response = "94"; //$NON-NLS-1$
		// Okay, if user is known and the right password is provided and the
		// group id is kept in a right range:
		response += doUser.loadById(userId) //
				&& !"".equals(password) //$NON-NLS-1$
				&& Crypt.encrypt(password).equals(doUser.getText("BnPasswort")) //$NON-NLS-1$
				&& doUser.getText("GruppenId").length() > 0 //$NON-NLS-1$
				&& doUser.getText("GruppenId").compareTo("6") <= 0 ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String startPatronSession(String data) {
		String language = data.substring(0, 3);
		String transactionDate = data.substring(3, 21);
		String varData = data.substring(21);
		Standards s = new Standards(varData); // checks the varData
		String patronPassword = getValueOf("AD", varData); // 'Patron Password' field //$NON-NLS-1$
		ReaderIdResult idResult = getReaderIdResult(s, patronPassword);

		// Assemble response:
		String response = "24"; //$NON-NLS-1$
		response += "              "; // Patron status unsupported - no value given //$NON-NLS-1$
		response += language;
		response += transactionDate;
		response += s.getResponse();
		// echoing back the patronPassword as given by the client
		String passwordEcho = idResult.state == 0 ? patronPassword : ""; //$NON-NLS-1$
		response += pair("AD", passwordEcho); //$NON-NLS-1$
		// Reader's name:
		response += pair("AE", idResult.state == 0 ? currentReader.getTitledFullName() + " (AE)" : idResult.stateDescription + " (AE)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Reader valid or invalid:
		response += pair("BL", idResult.state < 2 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
		// Reader authenticated or not:
		response += pair("CQ", idResult.state == 0 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
		// Personal name:
		response += pair("AF", idResult.state == 0 ? currentReader.getTitledFullName() + " (AF)" : idResult.stateDescription + " (AF)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Screen message:
		response += pair("AG", idResult.state == 0 ? currentReader.getTitledFullName() + " (AG)" : idResult.stateDescription + " (AG)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Fee amount:
		response += pair("BV", Double.toString(currentReader.getFee() * -1.0)); //$NON-NLS-1$

		// the echoed password is not written to the log
		String loggedResponse = passwordEcho != null && passwordEcho.length() > 0 ? response.replace(pair("AD", passwordEcho), pair("AD", "****")) : response; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Logger.getInstance().debug(getClass(), "response = " + loggedResponse); //$NON-NLS-1$
		return response;
	}

	private ReaderIdResult getReaderIdResult(SIP2SocketResponderSession.Standards s, String patronPassword) {
		ReaderIdResult result = new ReaderIdResult();
		if (currentReader.loadByBarcode(s.patronIdentifier)) {
			// Success:
			result.password = currentReader.getText("LsPasswort"); //$NON-NLS-1$
			Date ausleihBis = currentReader.getDate("AusleihBis"); //$NON-NLS-1$
			Date today = MustCalendar.getTodaySqlDate();
			AcceptanceCheck.Result acceptionResult = acceptance.checkAccepted(currentReader, false);
			if (!"".equals(patronPassword) && !Crypt.encrypt(patronPassword).equals(currentReader.getText("LsPasswort"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// denied because patron password was not right:
				result.stateDescription = R.getString("Anmeldung_fehlgeschlagen"); //$NON-NLS-1$
				result.state = 1;
			} else if (!acceptionResult.isAccepted()) {
				if (acceptionResult.message != null) {
					result.stateDescription = acceptionResult.message;
				} else {
					result.stateDescription = R.getString("Leser_gesperrt"); //$NON-NLS-1$
				}
				result.state = 2;
			} else if (Parameter.getInstance().isJahresgebuehrAusleihbdingung() //
					&& (ausleihBis == null || ausleihBis.compareTo(today) < 0)) {
				result.stateDescription = R.getString("Befristete_Ausleihberechtigung_abgelaufen"); //$NON-NLS-1$
				result.state = 2;
			}
		} else {
			// Reader unknown:
			result.stateDescription = R.getString("Anmeldung_fehlgeschlagen"); //$NON-NLS-1$
			result.state = 3;
		}
		return result;
	}

	/**
	 * Response data as long this was the last patron logged in. This should
	 * result from a patron status request.
	 */
	private String patronInformation(String data) {
		String language = data.substring(0, 3);
		String transactionDate = data.substring(3, 21);
		String varData = data.substring(31);
		Standards s = new Standards(varData); // checks the varData
		String patronPassword = getValueOf("AD", varData); // 'Patron Password' field //$NON-NLS-1$
		int counter = 0;
		int reserveCounter = 0;
		int overdueCounter = 0;
		String itemArea = ""; //$NON-NLS-1$
		ReaderIdResult idResult = getReaderIdResult(s, patronPassword);
		if (idResult.state < 2) {
			// count actual lends, including overdued:
			WhereCondition wc = new WhereCondition(doAusl);
			wc.append(A.LESER_NI, currentReader.getIdentifyValueInt());
			doAusl.select("*", wc, "Rueckgabe"); //$NON-NLS-1$
			while (doAusl.nextRow()) {
				doMedien.load(doAusl.getInt("MedienNi")); //$NON-NLS-1$
				if (doAusl.getDate("Rueckgabe").getTime() < System.currentTimeMillis()) { //$NON-NLS-1$
					// overdued:
					itemArea += pair("AT", doMedien.getText("MedienEtik")); // barcode //$NON-NLS-1$ //$NON-NLS-2$
					overdueCounter++;
				} else {
					// only active lends:
					counter++;
					itemArea += pair("AU", doMedien.getText("MedienEtik")); // barcode //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			doAusl.closeQuery();

			// count reservations:
			wc = new WhereCondition(doVormerkung);
			wc.append(A.LESER_NI, currentReader.getIdentifyValueInt());
			doVormerkung.select("*", wc, "VormerkDat"); //$NON-NLS-1$
			while (doVormerkung.nextRow()) {
				reserveCounter++;
				wc = new WhereCondition(doMedien);
				wc.append(A.KATALOG_NI, doVormerkung.getInt(A.KATALOG_NI));
				doMedien.select("*", wc);
				if (doMedien.nextRow()) {
					itemArea += pair("AS", doMedien.getText("MedienEtik")); // barcode //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			doVormerkung.closeQuery();
		}
		String response = "64"; //$NON-NLS-1$
		response += "              "; // Patron status unsupported - no value given //$NON-NLS-1$
		response += language;
		response += transactionDate;
		// count of holdItem ("AY") it type from spec because of "Fußnote 10":
		response += parse4char(reserveCounter);
		// count of overdueItem ("AZ") it type from spec because of
		// "Fußnote 10":
		response += parse4char(overdueCounter);
		// count of itemArea type:
		response += parse4char(counter);
		// count of fineItem type:
		response += parse4char(0);
		// count of unavailableHoldItem type:
		response += parse4char(0);
		// count of (optional) chargedItem fields:
		response += parse4char(0);
		response += s.getResponse();

		// Reader's name:
		response += pair("AE", idResult.state == 0 ? currentReader.getTitledFullName() + " (AE)" : idResult.stateDescription + " (AE)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Reader valid or invalid:
		response += pair("BL", idResult.state < 2 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
		// Reader authenticated or not:
		response += pair("CQ", idResult.state == 0 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
		// Personal name:
		response += pair("AF", idResult.state == 0 ? currentReader.getTitledFullName() + " (AF)" : idResult.stateDescription + " (AF)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Screen message:
		response += pair("AG", idResult.state == 0 ? currentReader.getTitledFullName() + " (AG)" : idResult.stateDescription + " (AG)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// Add addressline as home_address (BD)
		// oder: home_phone_number (BF) -- beide optional
		String addressline = currentReader.getText("PLZ"); //$NON-NLS-1$
		addressline += " " + currentReader.getText("Ort"); //$NON-NLS-1$ //$NON-NLS-2$
		addressline += " " + currentReader.getText("Strasse"); //$NON-NLS-1$ //$NON-NLS-2$
		response += pair("BD", addressline.trim()); //$NON-NLS-1$

		// Add details to the response
		response += itemArea;

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String checkout(String data) {
		String transactionDate = data.substring(2, 20);
		String varData = data.substring(38);
		Standards s = new Standards(varData); // checks the varData
		currentReader.loadByBarcode(s.patronIdentifier);

		String response = "12"; //$NON-NLS-1$
		Logger.getInstance().debug(getClass(), "going to check out " + s.itemIdentifier); //$NON-NLS-1$
		LendTransaction.BookResult result = lendTransaction.lend(currentReader, s.itemIdentifier, null, null);

		// get XYZkurz and MedArtKb for later use:
		String medArtKb = ""; //$NON-NLS-1$
		String titleIdentifier = ""; //$NON-NLS-1$
		Date returnDate = null;
		if (doMedien.loadByBarcode(s.itemIdentifier) && doKata.load(doMedien.getInt(A.KATALOG_NI))) {
			titleIdentifier = doKata.getText("RAKkurz"); //$NON-NLS-1$
			medArtKb = doKata.getText("MedArtKb"); //$NON-NLS-1$
			doAusl.load(doMedien.getIdentifyValueInt());
			returnDate = doAusl.getDate("Rueckgabe"); //$NON-NLS-1$
		}

		// Okay: 1 if booked, else 0
		response += result.booked ? "1" : "0"; // ok //$NON-NLS-1$ //$NON-NLS-2$
		// renewal_okay Y if item may be renewed, N if not, U if unknown:
		response += result.prolong ? "Y" : "N"; //$NON-NLS-1$ //$NON-NLS-2$
		// magnetic_media - U if the ACS knows...
		response += "U"; //$NON-NLS-1$
		// desensitize. Y unlock deactivate the property, N lock activate
		response += result.booked ? "Y" : "N"; //$NON-NLS-1$ //$NON-NLS-2$
		response += transactionDate;
		response += s.getResponse();
		// Title identifier (AJ):
		response += pair("AJ", titleIdentifier); //$NON-NLS-1$
		// Due-Date:
		response += pair("AH", new DateString(returnDate).getEditableDateString()); //$NON-NLS-1$
		// Screen message:
		response += pair("AF", result.message != null ? result.message : R.getString("Leihfristende") + ": " + new DateString(returnDate).getEditableDateString()); //$NON-NLS-1$ //$NON-NLS-2$
		// Message as echo of AF:
		response += pair("AG", result.message != null ? result.message : R.getString("Leihfristende") + ": " + new DateString(returnDate).getEditableDateString()); //$NON-NLS-1$ //$NON-NLS-2$
		// Own code setting:
		response += pair("CH", result.message != null ? result.message : "(CH)"); // Reason //$NON-NLS-1$ //$NON-NLS-2$
		// Own code setting2:
		response += pair("CK", medArtKb); //$NON-NLS-1$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String checkin(String data) {
		String transactionDate = data.substring(1, 19);
		String varData = data.substring(19);
		Standards s = new Standards(varData); // checks the varData

		String response = "10"; //$NON-NLS-1$
		String itemIdentifier = getValueOf("AB", data); // //$NON-NLS-1$
		Logger.getInstance().debug(getClass(), "going to check in " + itemIdentifier); //$NON-NLS-1$
		LendTransaction.BookResult result = lendTransaction.returnMedia(currentReader, itemIdentifier, null, true, null);

		s.patronIdentifier = currentReader.getText("AusweisId"); //$NON-NLS-1$

		// get XYZkurz and MedArtKb for later use:
		String medArtKb = ""; //$NON-NLS-1$
		String titleIdentifier = ""; //$NON-NLS-1$
		String location = ""; // zusätzliches erweitertes Ausleihfeld //$NON-NLS-1$
		if (doMedien.loadByBarcode(s.itemIdentifier) && doKata.load(doMedien.getInt(A.KATALOG_NI))) {
			titleIdentifier = doKata.getText("RAKkurz"); //$NON-NLS-1$
			location = doMedien.getText("RaumBez"); //$NON-NLS-1$
			medArtKb = doKata.getText("MedArtKb"); //$NON-NLS-1$
		}

		response += result.booked ? "1" : "0"; // Okay if true //$NON-NLS-1$ //$NON-NLS-2$
		response += result.booked ? "Y" : "N"; // Resensitize if true //$NON-NLS-1$ //$NON-NLS-2$
		// magnetic_media - U if the ACS knows...
		response += "Y"; //$NON-NLS-1$
		response += "BadNbr.wav".equals(result.soundToPlay) ? "Y" : "N"; // Alert if patron doesn't belongs to this Katalog //$NON-NLS-1$ //$NON-NLS-2$
		response += transactionDate;
		response += s.getResponse();
		// Standort:
		response += pair("AQ", location); //$NON-NLS-1$
		// "Kurztitel"field (AJ). AH will not returned:
		response += pair("AJ", titleIdentifier); //$NON-NLS-1$
		// AF may returned:
		response += pair("AF", result.message != null ? result.message : R.getString("Zurueckgegeben")); // Reason //$NON-NLS-1$ //$NON-NLS-2$
		// Own code setting2:
		response += pair("CK", medArtKb); //$NON-NLS-1$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String itemInformation(String data) {
		String transactionDate = data.substring(0, 18);
		String varData = data.substring(18);
		Standards s = new Standards(varData); // checks the varData
		String title = "";// Title or exemption... //$NON-NLS-1$
		String medArtKb = "";// Type //$NON-NLS-1$
		String location = "";// Raum Bezeichnung //$NON-NLS-1$
		String dueDate = ""; // Not responded on 'Medium exemption' or not a lend //$NON-NLS-1$
		int anzVerl = 0;
		if (doMedien.loadByBarcode(s.itemIdentifier)) {
			location = doMedien.getText("RaumBez"); //$NON-NLS-1$
			if (doKata.load(doMedien.getInt(A.KATALOG_NI))) {
				title = doKata.getText("RAKkurz"); //$NON-NLS-1$
				medArtKb = doKata.getText("MedArtKb"); //$NON-NLS-1$
			}
			if (doAusl.load(doMedien.getInt("MedienNi"))) { //$NON-NLS-1$
				dueDate = new DateString(doAusl.getDate("Rueckgabe")).getEditableDateString(); //$NON-NLS-1$
				anzVerl = doAusl.getInt("AnzVerl"); //$NON-NLS-1$
			}
		}
		String response = "18"; //$NON-NLS-1$
		response += "04"; // Charging, returning etc //$NON-NLS-1$
		response += "01"; // other //$NON-NLS-1$
		response += "01"; // book //$NON-NLS-1$
		response += transactionDate;
		response += s.getResponse();
		// Fee amount might be placed here, but won't. Use Patron's data for
		// this:
		response += pair("CF", "0"); // Fee amount might be placed here //$NON-NLS-1$ //$NON-NLS-2$
		// Due-Date
		response += pair("AH", dueDate); // //$NON-NLS-1$
		// Title:
		response += pair("AJ", title); // //$NON-NLS-1$
		// AF may returned:
		response += pair("AF", title + " (AF)"); // //$NON-NLS-1$ //$NON-NLS-2$
		response += pair("AG", title + " (AG)"); // //$NON-NLS-1$ //$NON-NLS-2$

		// Own code setting:
		response += pair("CJ", ""); // Sortierung //$NON-NLS-1$ //$NON-NLS-2$
		response += pair("CM", ""); // AbrufUrl //$NON-NLS-1$ //$NON-NLS-2$
		response += pair("CK", medArtKb); // //$NON-NLS-1$
		response += pair("CH", anzVerl > 0 ? Integer.toString(anzVerl) : ""); // //$NON-NLS-1$ //$NON-NLS-2$
		response += pair("AQ", location); // //$NON-NLS-1$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String renew(String data) {
		String transactionDate = data.substring(2, 20);
		String varData = data.substring(38);
		Standards s = new Standards(varData); // checks the varData
		currentReader.loadByBarcode(s.patronIdentifier);

		String response = "30"; //$NON-NLS-1$
		Logger.getInstance().debug(getClass(), "going to renew " + s.itemIdentifier); //$NON-NLS-1$
		LendTransaction.BookResult result = lendTransaction.prolong(currentReader, s.itemIdentifier, null, null);

		// get XYZkurz for later use:
		String titleIdentifier = ""; //$NON-NLS-1$
		Date returnDate = null;
		if (doMedien.loadByBarcode(s.itemIdentifier) && doKata.load(doMedien.getInt(A.KATALOG_NI))) {
			titleIdentifier = doKata.getText("RAKkurz"); //$NON-NLS-1$
			doAusl.load(doMedien.getIdentifyValueInt());
			returnDate = doAusl.getDate("Rueckgabe"); //$NON-NLS-1$
		}

		// Okay: 1 if booked, else 0
		response += result.booked ? "1" : "0"; // ok //$NON-NLS-1$ //$NON-NLS-2$
		// renewal_okay Y if item may be renewed, N if not, U if unknown:
		response += result.booked ? "Y" : "N"; //$NON-NLS-1$ //$NON-NLS-2$
		// magnetic_media - U if the ACS knows...
		response += "U"; //$NON-NLS-1$
		// desensitize. Y unlock deactivate the property, N lock activate
		response += "U"; //$NON-NLS-1$
		response += transactionDate;
		response += s.getResponse();
		// Title identifier (AJ):
		response += pair("AJ", titleIdentifier); //$NON-NLS-1$
		// Due-Date:
		response += pair("AH", new DateString(returnDate).getEditableDateString()); //$NON-NLS-1$
		// Screen message:
		response += pair("AF", result.message != null ? result.message : ""); // Reason //$NON-NLS-1$ //$NON-NLS-2$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String renewAll(String data) {
		String transactionDate = data.substring(0, 18);
		String varData = data.substring(18);
		Standards s = new Standards(varData); // checks the varData
		currentReader.loadByBarcode(s.patronIdentifier);

		String response = "66"; //$NON-NLS-1$
		Logger.getInstance().debug(getClass(), "going to renew all of " + s.patronIdentifier); //$NON-NLS-1$
		int renewedCount = 0;
		int unrenewedCount = 0;
		String messages = ""; //$NON-NLS-1$
		WhereCondition wc = new WhereCondition(doAusl);
		wc.append(A.LESER_NI, currentReader.getIdentifyValueInt());
		doAusl.select("*", wc, "Rueckgabe"); //$NON-NLS-1$
		while (doAusl.nextRow()) {
			doMedien.load(doAusl.getInt("MedienNi")); //$NON-NLS-1$
			LendTransaction.BookResult result = lendTransaction.prolong(currentReader, doMedien.getText("MedienEtik"), null, null); //$NON-NLS-1$
			if (result.booked) {
				renewedCount++;
			} else {
				unrenewedCount++;
			}
			if (result.message != null && result.message.length() > 0) {
				if (messages.length() > 0)
					messages += ", "; //$NON-NLS-1$
				messages += result.message;
			}
		}
		doAusl.closeQuery();

		response += "1"; // Okay //$NON-NLS-1$
		response += parse4char(renewedCount);
		response += parse4char(unrenewedCount);
		response += transactionDate;
		response += s.getResponse();
		response += pair("AF", messages); // Reason //$NON-NLS-1$

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String feePaid(String data) {
		String transactionDate = data.substring(0, 18);
		String varData = data.substring(19);

		Standards s = new Standards(varData); // checks the varData
		currentReader.loadByBarcode(s.patronIdentifier);

		String response = "38"; //$NON-NLS-1$
		Logger.getInstance().debug(getClass(), "recognizing fee paid for " + s.patronIdentifier); //$NON-NLS-1$
		// Payment accepted
		response += "N"; //$NON-NLS-1$
		response += transactionDate;
		response += s.getResponse();

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	private String endPatronSession(String data) {
		String transactionDate = data.substring(0, 18);
		String varData = data.substring(18);

		Standards s = new Standards(varData); // checks the varData

		String response = "36"; //$NON-NLS-1$
		response += "Y"; // End session? Funktion not supported! //$NON-NLS-1$
		response += transactionDate;
		response += s.getResponse();

		Logger.getInstance().debug(getClass(), "response = " + response); //$NON-NLS-1$
		return response;
	}

	/**
	 * From a string of entries "KEY1value1|KEY2value2" this method extract e.g.
	 * value1 from KEY1. If nothing is found, the result will be empty.
	 * 
	 * @param key
	 *            identifier of the requested value
	 * @param info
	 *            value to get analyzed
	 * @return in any case return a string, even if this may be empty.
	 */
	private String getValueOf(String key, String info) {
		String result = ""; //$NON-NLS-1$
		String prefix = "|" + key; //$NON-NLS-1$
		int pos = info.indexOf(prefix);
		if (info.startsWith(key)) {
			// The wanted key is first entry:
			int pos2 = info.indexOf("|", key.length()); //$NON-NLS-1$
			if (pos2 != -1) {
				result = info.substring(key.length(), pos2);
			} else {
				result = info.substring(key.length());
			}
		} else if (pos > -1) {
			int pos2 = info.indexOf("|", pos + prefix.length()); //$NON-NLS-1$
			if (pos2 != -1) {
				result = info.substring(pos + prefix.length(), pos2);
			} else {
				result = info.substring(pos + prefix.length());
			}
		}
		return result;
	}

	private String pairFirst(String key, String value) {
		return key + value;
	}

	private String pair(String key, String value) {
		return "|" + key + value; //$NON-NLS-1$
	}

	private String parse4char(int nbr) {
		String result = Integer.toString(nbr);
		while (result.length() < 4)
			result = "0" + result; //$NON-NLS-1$
		return result;
	}

}

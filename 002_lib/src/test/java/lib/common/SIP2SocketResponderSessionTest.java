/*
 * Opens a loopback server socket on a free port, connects a client to it, and runs
 * SIP2SocketResponderSession on the accepted socket in its own thread. Every request is sent with
 * a trailing carriage return, and talk() reads the reply up to the next one. The test sends patron
 * status for a known and an unknown card, then checkout and checkin of one copy, and checks the
 * loan through DoAusl between these steps; "kill" ends the session.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import lib.data.DoAusl;

import org.junit.jupiter.api.Test;

/**
 * A self-service machine talks SIP2 over 127.0.0.1 to a session as the SIP2 server starts one per
 * call: patron status, checkout and checkin of a copy.
 */
class SIP2SocketResponderSessionTest {

	/**
	 * An 18-character date-time field put into each request, once or twice depending on the
	 * message.
	 */
	private static final String DATE = "20261212    150000";

	@Test
	void patronStatusCheckoutAndCheckin() throws Exception {
		JobsTestDatabase.ensure();
		JobsTestDatabase.newReader("SIP2-R1", "");
		int medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Selbstverbucher"), "SIP2-M1");
		// The server listens only on the loopback address with a backlog of 1; the client's
		// connection is queued, so accept below returns at once.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			Socket call = server.accept();
			new Thread(() -> new SIP2SocketResponderSession(call).respond()).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			Writer out = new OutputStreamWriter(client.getOutputStream());

			String status = talk(in, out, "23001" + DATE + "AO1|AASIP2-R1|AC|AD|");
			// The reply must be a 24 message with Y in BL and CQ for the known card; the unknown
			// card SIP2-XX must get N in both.
			assertTrue(status.startsWith("24") && status.contains("|BLY|CQY|"), status);
			assertTrue(talk(in, out, "23001" + DATE + "AO1|AASIP2-XX|AC|AD|").contains("|BLN|CQN|"));

			String checkout = talk(in, out, "11YN" + DATE + DATE + "AO1|AASIP2-R1|ABSIP2-M1|AC|");
			// The checkout reply must start "121" and name the title in AJ, and a loan row for the
			// copy must exist afterwards.
			assertTrue(checkout.startsWith("121") && checkout.contains("|AJSelbstverbucher|"), checkout);
			assertTrue(new DoAusl().load(medienNi));

			String checkin = talk(in, out, "09N" + DATE + DATE + "AP|AO1|ABSIP2-M1|AC|");
			// The checkin reply must start "101" and name the borrowing reader in AA, and the loan
			// row must be gone.
			assertTrue(checkin.startsWith("101") && checkin.contains("|AASIP2-R1"), checkin);
			assertFalse(new DoAusl().load(medienNi));
			out.write("kill\r");
			out.flush();
		}
	}

	private static String talk(BufferedReader in, Writer out, String message) throws Exception {
		out.write(message + "\r");
		out.flush();
		StringBuilder response = new StringBuilder();
		// Reads one char at a time until a carriage return, which is dropped, or the end of the
		// stream, which returns whatever arrived.
		for (int c; (c = in.read()) != -1 && c != '\r';) {
			response.append((char) c);
		}
		return response.toString();
	}
}

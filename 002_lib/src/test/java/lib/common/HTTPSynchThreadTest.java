/*
 * Runs the OPAC synchronisation thread against a small HTTP server on this machine. Creating one
 * title while the change logger is set records exactly one change entry. The thread must then send
 * that change in a special=synch request and drop the entry afterwards. It must apply the server's
 * update to a reader's Nachname and record the contact time. The finally block stops the thread,
 * clears the parameter and shuts the server down.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DoChangeLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.data.DoLeser;
import lib.data.DoParam;

import org.junit.jupiter.api.Test;

/**
 * The OPAC synchronisation against a web catalogue on this machine (OPAC_SYNCH points at it): the
 * logged change is sent and dropped, the remote change is applied and the contact is recorded.
 */
class HTTPSynchThreadTest {

	@Test
	void sendsLocalChangesAndAppliesRemoteOnes() throws Exception {
		DesktopExtendedSessionResources esr = JobsTestDatabase.esr();
		int remoteReader = JobsTestDatabase.newReader("SYNCH-1", "");
		// The handler runs on a server thread while the test thread reads the list.
		List<String> received = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/servlet/main", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			received.add(query + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Requests with special=synch get "OK"; any other request gets a change line that sets
			// the reader's Nachname to "Vom Katalog".
			String answer = query.contains("special=synch") ? "OK"
					: "table=Leser&id=" + remoteReader + "&action=update&values=Nachname=Vom%20Katalog;";
			// Length 0 makes the server send the body chunked.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		DoChangeLog changeLog = new DoChangeLog(esr);
		HTTPSynchThread thread = new HTTPSynchThread(esr);
		try {
			Parameter.getInstance().set(Parameter.OPAC_SYNCH, "http://127.0.0.1:" + server.getAddress().getPort());
			Parameter.getInstance().set(Parameter.OPAC_SYNCH_ID, "bib7");
			// The change logger is set only around the title creation, so exactly that one change
			// is logged.
			DataObject.setChangeLogger(changeLog);
			int title = JobsTestDatabase.newTitle("Synchronisiert");
			DataObject.setChangeLogger(null);
			assertEquals(1, changeLog.count("IDString", Integer.toString(title)));

			thread.start();
			DoParam doParam = new DoParam();
			// Waits up to 20 s, checking every 200 ms, until the last-contact parameter holds more
			// than one character.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end
					&& !(doParam.load(Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT.getKey()) && doParam.getText("PaWert").length() > 1)) {
				Thread.sleep(200);
			}
			assertTrue(doParam.getText("PaWert").length() > 1, "contact recorded");
			// The synch request names the table Katalog, the id bib7 and the string 6.2.042.
			assertTrue(received.stream().anyMatch(r -> r.startsWith("special=synch") && r.contains("Katalog")
					&& r.contains("bib7") && r.contains("6.2.042")), received.toString());
			// After sending, the change entry for the title is gone.
			assertEquals(0, changeLog.count("IDString", Integer.toString(title)));
			DoLeser doLeser = new DoLeser();
			doLeser.load(remoteReader);
			assertEquals("Vom Katalog", doLeser.getText("Nachname"));
		} finally {
			DataObject.setChangeLogger(null);
			thread.terminate();
			// Waits at most 5 s for the thread to end.
			thread.join(5000);
			Parameter.getInstance().set(Parameter.OPAC_SYNCH, "");
			server.stop(0);
		}
	}
}

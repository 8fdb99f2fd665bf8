/*
 * Checks the SRU catalog source against a local HTTP server that records the query string of each
 * request and answers with a fixed MARC21 XML response. The test sets a base URL, an author, a
 * title and a record limit, then expects a searchRetrieve request built from them. It also expects
 * two records parsed from the response.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class XMLMARC21CatalogDataSourceTest {

	/**
	 * The first record uses the MARC namespace as its default and the second uses an mx prefix, so
	 * both spellings of the elements are parsed. The ISBN carries a trailing Pp. and the title a
	 * trailing slash and an escaped ampersand, which the assertions expect removed or decoded.
	 */
	private static final String RESPONSE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<searchRetrieveResponse><records><record><recordData>\n"
			+ "<record xmlns=\"http://www.loc.gov/MARC21/slim\">\n"
			+ "  <controlfield tag=\"001\">4711</controlfield>\n"
			+ "  <datafield tag=\"020\" ind1=\" \" ind2=\" \">\n"
			+ "    <subfield code=\"a\">978-3-16-148410-0 Pp.</subfield>\n"
			+ "  </datafield>\n"
			+ "  <datafield tag=\"100\" ind1=\"1\" ind2=\" \"><subfield code=\"a\">Meier, Hans</subfield></datafield>\n"
			+ "  <datafield tag=\"245\" ind1=\"1\" ind2=\"0\"><subfield code=\"a\">Die rote Rose &amp; ihr Duft /</subfield>\n"
			+ "    <subfield code=\"b\">ein Märchen</subfield></datafield>\n"
			+ "</record>\n"
			+ "</recordData></record><record><recordData><mx:record xmlns:mx=\"http://www.loc.gov/MARC21/slim\">"
			+ "<mx:datafield tag=\"245\" ind1=\"0\" ind2=\"0\"><mx:subfield code=\"a\">Rosen</mx:subfield></mx:datafield>"
			+ "<mx:datafield tag=\"264\" ind1=\" \" ind2=\"1\"><mx:subfield code=\"c\">2019</mx:subfield></mx:datafield>"
			+ "</mx:record></recordData></record></records></searchRetrieveResponse>\n";

	@Test
	void searchesTheSruServerAndReadsItsRecords() throws Exception {
		JobsTestDatabase.ensure();
		AtomicReference<String> query = new AtomicReference<String>();
		// Port 0 lets the system choose a free port on the loopback address, and the chosen port
		// is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sru", exchange -> {
			// The handler runs on a server thread, so the query goes through an AtomicReference to
			// the test thread. getQuery returns the decoded form, so quotes appear literally in
			// the expected string.
			query.set(exchange.getRequestURI().getQuery());
			byte[] body = RESPONSE.getBytes(StandardCharsets.UTF_8);
			// The content length is the UTF-8 byte count, not the string length, because the
			// response contains an umlaut.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			XMLMARC21CatalogDataSource source = new XMLMARC21CatalogDataSource();
			source.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/sru?version=1.1&query=isbn%3D");
			source.setAuthor("Meier");
			source.setTitel("rote Rose");
			source.setMaxRecords(5);
			Vector<CatalogData> result = source.get(() -> true);

			// The isbn query in the base URL does not appear, and version=1.1 is kept. The author
			// and title become dc.creator and dc.title terms joined by and, with spaces shown as
			// plus signs.
			assertEquals("version=1.1&operation=searchRetrieve&recordSchema=marcxml&maximumRecords=5"
					+ "&query=dc.creator=\"Meier\"+and+dc.title=\"rote+Rose\"", query.get());
			assertEquals(2, result.size());
			assertEquals("4711", result.get(0).id);
			assertEquals("978-3-16-148410-0", result.get(0).ISBN);
			assertEquals("Meier, Hans", result.get(0).autor);
			assertEquals("Die rote Rose & ihr Duft", result.get(0).titel);
			assertEquals("ein Märchen", result.get(0).untTitel);
			assertEquals("Rosen", result.get(1).titel);
			// The publication year of the second record comes from its 264 field, subfield c.
			assertEquals(2019, result.get(1).erschJahr);
		} finally {
			// Stopping with delay 0 in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}
}

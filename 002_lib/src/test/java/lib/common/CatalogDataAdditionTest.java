/*
 * Fills in catalogue data from an SRU server started on the loopback address. The server answers
 * any request with the same MARC21 record and remembers the queries it gets. The SRU URL
 * parameters are pointed at it for the duration of the test and restored afterwards. One title
 * whose SystemId lies in the chosen range is completed, and its title and author are checked.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import lib.data.DoKata;

import org.junit.jupiter.api.Test;

class CatalogDataAdditionTest {

	/**
	 * A fixed SRU response whose MARC field 100 subfield a holds the author and field 245 subfield
	 * a the title.
	 */
	private static final String RECORD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><searchRetrieveResponse><records><record><recordData>"
			+ "<record xmlns=\"http://www.loc.gov/MARC21/slim\">"
			+ "<datafield tag=\"100\" ind1=\"1\" ind2=\" \"><subfield code=\"a\">Fontane, Theodor</subfield></datafield>"
			+ "<datafield tag=\"245\" ind1=\"1\" ind2=\"0\"><subfield code=\"a\">Effi Briest</subfield></datafield>"
			+ "</record></recordData></record></records></searchRetrieveResponse>";

	@Test
	void completesTheTitlesOfTheSignatureRangeFromTheCatalogueServer() throws Exception {
		JobsTestDatabase.ensure();
		StringBuilder asked = new StringBuilder();
		// Port 0 lets the system pick a free port, read back below via getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sru", exchange -> {
			asked.append(exchange.getRequestURI().getQuery());
			byte[] body = RECORD.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The previous values are kept so the finally block can restore them.
		String before = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN);
		String after = Parameter.getInstance().getValue(Parameter.SRU_URL_AFTER_ISBN);
		try {
			// The request URL is the before part, then the ISBN, then the after part.
			Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISBN, "http://127.0.0.1:" + server.getAddress().getPort() + "/sru?query=isbn%3D");
			Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISBN, "&recordSchema=MARC21-xml");
			DoKata doKata = new DoKata();
			doKata.load(JobsTestDatabase.newTitle("vorlaeufig"));
			doKata.setText("ISBN", "9783161484100");
			doKata.setText("SystemId", "CDA 1");
			doKata.save();

			// An anonymous batch thread whose runCore does nothing; it is only passed to the
			// addition.
			CatalogDataAddition addition = new CatalogDataAddition(JobsTestDatabase.esr(), new InterruptibleBatchThread(null) {
				public void runCore(DataObjectConstructionDetails docd) {
				}
			});
			addition.setStatusInfoPresenter(text -> { });
			// From "CDA 1" to "CDA 1", so the range covers only this title.
			addition.setSignature("CDA 1", "CDA 1");
			// With mode 2 the asserts below expect the placeholder title to be overwritten.
			addition.setMode(2);
			addition.add();

			// getQuery returns the decoded query, so the %3D of the configured URL shows up as
			// "=".
			assertTrue(asked.toString().contains("isbn=9783161484100"), asked.toString());
			assertEquals(1, addition.getSuccessCount());
			doKata.load(doKata.getIdentifyValueInt());
			assertEquals("Effi Briest", doKata.getText("Titel"));
			assertEquals("Fontane, Theodor", doKata.getText("Autor"));
		} finally {
			Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISBN, before);
			Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISBN, after);
			server.stop(0);
		}
	}
}

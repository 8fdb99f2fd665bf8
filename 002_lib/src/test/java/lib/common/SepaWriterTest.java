/*
 * Writes one direct-debit transaction through SepaWriter into a temporary file, then parses it
 * with DOM, so malformed XML alone fails the test. The calls run in order: header, one out per
 * transaction, then close before the file is read.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The direct debit file is well-formed XML with the collection date and the IBANs without spaces.
 */
class SepaWriterTest {

	@Test
	void writesWellFormedDirectDebit(@TempDir Path dir) throws Exception {
		File file = dir.resolve("sepa.xml").toFile();
		SepaWriter sepaWriter = new SepaWriter(file.getPath());
		sepaWriter.outHeader("MSG1", "2025-09-06T11:01:14.871Z", 1, 37.9, "Schulbuchkonto", "PMT1", 1, 37.9);
		// Both IBANs are passed with spaces, and both dates go in through SepaWriter's own
		// dateFormat.
		sepaWriter.out(SepaWriter.SEQUENCE_TYPE_FRST, SepaWriter.dateFormat.parse("2025-09-14"), "Schulbuchkonto",
				"DE02 1203 0000 0000 2020 51", "BYLADEM1001", 37.9, "M-17", SepaWriter.dateFormat.parse("2025-06-14"),
				"DE98ZZZ09999999999", "BYLADEM1001", "Muster, Karl", "DE02 1002 0500 0006 0000 10", "Lernmittel");
		sepaWriter.close();

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals("2025-09-14", document.getElementsByTagName("ReqdColltnDt").item(0).getTextContent());
		// Index 1 is the second IBAN in document order, here the account of Muster, Karl, expected
		// with all spaces removed.
		assertEquals("DE02100205000006000010", document.getElementsByTagName("IBAN").item(1).getTextContent());
		assertEquals("FRST", document.getElementsByTagName("SeqTp").item(0).getTextContent());
	}
}

/*
 * Tests CSV parsing. parseFields splits one line into the public fields list. readRecord reads one
 * record from a reader and continues across line breaks inside quotes. Quoted fields keep their
 * delimiters, and doubled quotes become single quotes. With the flag passed to readRecord set, an
 * empty unquoted field reads as null, while an empty quoted field reads as an empty string.
 */
package de.lorvatra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVParserTest {

	@Test
	void quotedFieldsKeepDelimitersAndQuotes() {
		CSVParser parser = new CSVParser();
		parser.parseFields("ISBN;Titel;Klasse");
		parser.parseFields("3-12;\"Emil; \"\"der\"\" Detektiv\";;4");
		assertEquals(Arrays.asList("3-12", "Emil; \"der\" Detektiv", "", "4"), parser.fields);
	}

	@Test
	void commaIsTakenWhenTheFirstLineHasNoSemicolon() {
		CSVParser parser = new CSVParser();
		// The only semicolon in this first line lies inside quotes. The comma is taken as the
		// delimiter, and a;b stays one field.
		parser.parseFields("\"a;b\",c");
		assertEquals(Arrays.asList("a;b", "c"), parser.fields);
	}

	@Test
	void recordSpansLinesInsideQuotesAndTellsNullFromEmpty() throws Exception {
		BufferedReader in = new BufferedReader(new StringReader("1;\"Rom\r\nReise\";;\"\"\r\n2;x;y;z\r\n"));
		List<String> first = CSVParser.readRecord(in, ';', true);
		assertEquals(Arrays.asList("1", "Rom\r\nReise", null, ""), first);
		assertEquals(Arrays.asList("2", "x", "y", "z"), CSVParser.readRecord(in, ';', true));
		// At the end of the input, readRecord returns null.
		assertNull(CSVParser.readRecord(in, ';', true));
	}
}

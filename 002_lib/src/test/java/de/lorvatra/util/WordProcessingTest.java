/*
 * Fills a Word template through the word-processing classes and checks the result. The batch
 * variant writes a .docx into dataFolder. Another test exports a PDF through LibreOffice when it
 * is installed. A missing template raises UncheckedIOException. fillLoanList gives both batch
 * tests the same content, and each test looks at the files only after exec(true).
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordProcessingTest {

	/**
	 * JUnit supplies a fresh empty directory for each test, so counting the files in it shows
	 * exactly what the processing wrote.
	 */
	@TempDir
	Path folder;

	/** The loan list: texts at the bookmarks, one table row per loan. */
	private void fillLoanList(AbstractWordProcessing wp) {
		wp.createNewDocumentFromTemplate("templates/Ausleihliste.dotx");
		wp.typeTextAtBookmark("Listennummer", "42");
		wp.typeTextAtBookmark("Kontext", "5a\n5b");
		// Bookmarks typed between beginWorkingWithTable and endWorkingWithTable fill the table
		// row, and newRow starts the next one, so the loans land in rows 1 and 2 below the header.
		wp.beginWorkingWithTable();
		wp.typeTextAtBookmark("Nr", "1");
		wp.typeTextAtBookmark("Name", "Anna Ast");
		wp.newRow();
		wp.typeTextAtBookmark("Nr", "2");
		wp.typeTextAtBookmark("Name", "Ben Berg");
		wp.endWorkingWithTable();
	}

	@Test
	void fillsBookmarksAndRepeatsTheTableRow() throws Exception {
		// dataFolder is static, so each test points it at its own temporary folder before it
		// creates the processor.
		AbstractWordProcessing.dataFolder = folder.toString();
		BatchWordProcessing wp = new BatchWordProcessing();
		fillLoanList(wp);
		wp.exec(true);

		File[] saved = folder.toFile().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("Ausleihliste_") && saved[0].getName().endsWith(".docx"));
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(saved[0]))) {
			// The date bookmark after "vom" is never filled, so the first paragraph ends with that
			// word and a space; the Kontext text keeps its line break.
			assertEquals("Ausleihliste Nr. 42 vom ", doc.getParagraphs().get(0).getText());
			assertEquals("Kontext: 5a\n5b   Leih-Code: ", doc.getParagraphs().get(4).getText());
			XWPFTable table = doc.getTables().get(0);
			// One header row plus the two loan rows.
			assertEquals(3, table.getNumberOfRows());
			assertEquals("1", table.getRow(1).getCell(0).getText());
			assertEquals("Anna Ast", table.getRow(1).getCell(1).getText());
			assertEquals("2", table.getRow(2).getCell(0).getText());
			assertEquals("Ben Berg", table.getRow(2).getCell(1).getText());
		}
	}

	@Test
	void exportsPdfThroughLibreOffice() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/soffice").exists(), "LibreOffice is not installed");
		AbstractWordProcessing.dataFolder = folder.toString();
		BatchWordProcessing wp = new BatchWordProcessing();
		fillLoanList(wp);
		// The PDF goes into a subfolder, so the single entry counted at the end is that subfolder.
		File pdf = folder.resolve("out/1.pdf").toFile();
		wp.exportDocumentAsPdfAndClose(pdf.getPath());
		wp.printAndForget(); // no document open: nothing to print
		wp.exec(true);

		try (PDDocument doc = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("Ausleihliste Nr. 42") && text.contains("Ben Berg"), text);
		}
		assertEquals(1, folder.toFile().list().length); // no .docx left beside the PDF folder
	}

	@Test
	void missingTemplateIsReported() {
		assertThrows(UncheckedIOException.class, () -> new InteractiveWordProcessing().createNewDocumentFromTemplate("templates/Fehlt.dotx"));
	}
}

/*
 * Imports a classification text file twice into the shared test database and checks the result.
 * Codes separated from their names by a tab, a semicolon or a space become entries, a blank line
 * adds none, and a second import that names a known code replaces that code's name.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystematikImportTest {

	@Test
	void importsNewClassesAndRenamesKnownOnes(@TempDir Path dir) throws Exception {
		JobsTestDatabase.ensure();
		Path file = dir.resolve("systematik.txt");
		// The first file is written in windows-1252, so the umlaut in Länder is read back only if
		// the import decodes that charset.
		Files.write(file, "Ab 1\tLexika\nBe;Geschichte\n\nCe Länder\n".getBytes(Charset.forName("windows-1252")));
		new SystematikImport().importFromTextFile(file.toString());
		// The same path is overwritten with a UTF-8 file holding only the known code Be under a
		// longer name.
		Files.write(file, "Be\tGeschichte, Politik\n".getBytes("UTF-8"));
		new SystematikImport().importFromTextFile(file.toString());

		DoSystem doSystem = new DoSystem();
		assertTrue(doSystem.load("Ab 1"));
		assertEquals("Lexika", doSystem.getText("SystemBz"));
		assertTrue(doSystem.load("Ce"));
		assertEquals("Länder", doSystem.getText("SystemBz"));
		assertTrue(doSystem.load("Be"));
		assertEquals("Geschichte, Politik", doSystem.getText("SystemBz"));
		assertEquals(3, doSystem.getRowCount());
	}
}

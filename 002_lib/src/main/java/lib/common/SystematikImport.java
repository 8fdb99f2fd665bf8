package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import lib.data.DoSystem;

/**
 * Imports a classification (table Systematik) from a text file: one class a line, its id, then a
 * tab (or ';', else the first blank), then its description, e.g. "Ab 1&lt;tab&gt;Lexika". A known
 * id gets the new description. The file may be UTF-8 or Windows-1252.
 */
public class SystematikImport {

	public void importFromTextFile(String path) {
		DoSystem doSystem = new DoSystem();
		String charset = new MustFile(path).chooseSuitableCharset(new String[] { "UTF-8", "windows-1252" });
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace("\uFEFF", "");
				int pos = line.indexOf('\t');
				if (pos < 0) {
					pos = line.indexOf(';');
				}
				if (pos < 0) {
					pos = line.indexOf(' ');
				}
				String systemId = (pos < 0 ? line : line.substring(0, pos)).trim();
				if (systemId.length() == 0) {
					continue;
				}
				if (!doSystem.load(systemId)) {
					doSystem.newRow();
					doSystem.setText("SystemId", systemId);
				}
				doSystem.setText("SystemBz", pos < 0 ? "" : line.substring(pos + 1).trim());
				doSystem.save();
			}
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		} finally {
			doSystem.free();
		}
	}
}

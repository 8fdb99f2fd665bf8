package de.lorvatra.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file line by line in the charset it seems to be written in (UTF-8 or windows-1252);
 * a byte order mark is skipped.
 */
public class TextFileReader {
	private final BufferedReader reader;
	private String line;
	private boolean first = true;

	public TextFileReader(File file) throws IOException {
		String charset = new MustFile(file).chooseSuitableCharset(new String[] { "UTF-8", "windows-1252" });
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
	}

	public boolean nextLine() throws IOException {
		line = reader.readLine();
		if (first && line != null && line.startsWith("\uFEFF")) {
			line = line.substring(1);
		}
		first = false;
		return line != null;
	}

	public String getLine() {
		return line;
	}

	public void close() throws IOException {
		reader.close();
	}
}

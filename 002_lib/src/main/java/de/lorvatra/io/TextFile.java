package de.lorvatra.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file line by line (ISO-8859-1, so every byte comes through). A file that cannot be
 * opened is logged and reads as empty.
 */
public class TextFile {
	private BufferedReader reader;
	private String line;

	public TextFile(String path) {
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	public boolean nextLine() {
		line = null;
		if (reader != null) {
			try {
				line = reader.readLine();
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		return line != null;
	}

	public String getLine() {
		return line;
	}

	public void close() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
			reader = null;
		}
	}
}

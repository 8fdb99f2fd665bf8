/*
 * Writes each entry as one UTF-8 line; the constructor creates or empties the file, and output may
 * stay buffered until close.
 */
package de.lorvatra.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * A plain text file with one entry per line.
 */
public class Protocol {
	private final PrintWriter out;

	public Protocol(String path) throws IOException {
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
	}

	public void addEntry(String entry) {
		out.println(entry);
	}

	public void close() {
		out.close();
	}
}

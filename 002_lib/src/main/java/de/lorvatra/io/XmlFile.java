package de.lorvatra.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes an XML file as nested tag nodes below a root element.
 */
public class XmlFile {
	private final PrintWriter out;
	private final ArrayDeque<String> openTags = new ArrayDeque<String>();

	public XmlFile(String path, String rootTag) throws IOException {
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		newTagNode(rootTag);
	}

	public void newTagNode(String tag) {
		out.println(indent() + "<" + tag + ">");
		openTags.push(tag);
	}

	public void completeCurrentTagNode() {
		String tag = openTags.pop();
		out.println(indent() + "</" + tag + ">");
	}

	private String indent() {
		return "\t".repeat(openTags.size());
	}

	/**
	 * Completes all open nodes, the root included, and closes the file.
	 */
	public void close() {
		while (!openTags.isEmpty()) {
			completeCurrentTagNode();
		}
		out.close();
	}
}

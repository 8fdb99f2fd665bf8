package de.lorvatra.middle;

import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.Browser;

import java.io.IOException;

/**
 * A list written as an HTML file (or to the writer given by writeTo) to be shown in the browser.
 */
public abstract class HTMLOutputThread extends FileOutputThread {

	protected HtmlFile out;

	public HTMLOutputThread(SessionResources sessionResources) {
		super(sessionResources);
	}

	/**
	 * Opens the output at outputPath, or on the writer if one was given.
	 */
	protected void createOutputFile(String title, String applicationName) throws IOException {
		out = new HtmlFile(writer, outputPath, title, applicationName);
	}

	/**
	 * Opens the output, writes its header and the title as heading.
	 */
	protected void createOutputFileWithHeading(String title, String applicationName) throws IOException {
		createOutputFile(title, applicationName);
		out.outputHeader();
		out.writeln("<H1>" + title + "</H1>");
	}

	/**
	 * Shows the output in the browser once it is written.
	 */
	protected void presentInBrowserWhenDone() {
		addThreadDoneListener(e -> {
			if (e.wasSuccessful()) {
				Browser.visitURL("file://" + getOutputPath());
			}
		});
	}

	/**
	 * The border width of the list's tables.
	 */
	protected int getBorder() {
		return 1;
	}

}

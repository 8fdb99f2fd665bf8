package de.lorvatra.middle;

import de.lorvatra.io.FileDetermination;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.print.StandardHtmlSettings;

import java.io.File;
import java.io.IOException;

/**
 * An HTML file written alongside other work (e.g. a log of the counter's bookings): open() it,
 * write through out, close() it.
 */
public abstract class ByTheWayHTMLReport implements FileDetermination {

	protected HtmlFile out;

	private final String title;
	private final String applicationName;
	private String outputPath;

	/**
	 * @param settings the HTML layout; HtmlFile's tables have a border of their own
	 */
	public ByTheWayHTMLReport(String title, String applicationName, StandardHtmlSettings settings) throws IOException {
		this.title = title;
		this.applicationName = applicationName;
	}

	@Override
	public void setOutputFolder(String outputFolder) {
		outputPath = new File(outputFolder, getFileName()).getPath();
	}

	@Override
	public String getOutputPath() {
		return outputPath;
	}

	public void open() throws IOException {
		out = new HtmlFile(null, outputPath, title, applicationName);
	}

	public void close() {
		if (out != null) {
			out.close();
		}
	}

}

package de.lorvatra.util;

import java.io.File;

public class Help {

	/**
	 * Shows a help topic: a URL as it is, otherwise the page help/topic.html (or help/topic when
	 * that names a file) under the working directory.
	 */
	public static void showTopic(String topic) {
		if (topic.indexOf("://") >= 0) {
			Browser.visitURL(topic);
			return;
		}
		File page = new File("help", topic);
		if (!page.exists()) {
			page = new File("help", topic + ".html");
		}
		Browser.visitURL(page.getAbsolutePath());
	}
}

package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Shows web pages and files with the configured browser program, else through the desktop. Without
 * either (a headless machine) it only logs what it would have shown.
 */
public class Browser {
	private static String browserPath;

	/**
	 * The browser program; null, "" or "*AUTO" use the desktop's default browser.
	 */
	public static void setBrowserPath(String path) {
		browserPath = path;
	}

	private static boolean isBrowserConfigured() {
		return browserPath != null && browserPath.trim().length() > 0 && !"*AUTO".equalsIgnoreCase(browserPath.trim());
	}

	/**
	 * Shows a URL; "file://" followed by a plain path, or a path alone, shows that file.
	 */
	public static void visitURL(String url) {
		try {
			URI uri;
			if (url.startsWith("file://") && !url.startsWith("file:///")) {
				uri = new File(url.substring("file://".length())).getAbsoluteFile().toURI();
			} else if (url.indexOf("://") < 0 && !url.startsWith("mailto:")) {
				uri = new File(url).getAbsoluteFile().toURI();
			} else {
				uri = new URI(url);
			}
			if (isBrowserConfigured()) {
				new ProcessBuilder(browserPath.trim(), uri.toString()).start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				Logger.getInstance().info(Browser.class, "no browser available to show " + uri);
			}
		} catch (Exception e) {
			Logger.getInstance().error(Browser.class, e);
		}
	}

	/**
	 * Opens a file with the configured browser, else with the program the desktop associates.
	 */
	public static void openFile(String path) {
		File file = new File(path).getAbsoluteFile();
		try {
			if (isBrowserConfigured()) {
				new ProcessBuilder(browserPath.trim(), file.toURI().toString()).start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				Logger.getInstance().info(Browser.class, "no program available to open " + file);
			}
		} catch (Exception e) {
			Logger.getInstance().error(Browser.class, e);
		}
	}
}

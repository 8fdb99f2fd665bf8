package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.io.IOException;

/**
 * Opens files with the desktop's default program on Linux (xdg-open) and macOS (open).
 */
public class LinuxUtil {

	private LinuxUtil() {
	}

	public static boolean openPDF(String path) {
		return openFile(path);
	}

	public static boolean openFile(String path) {
		String opener = System.getProperty("os.name").toLowerCase().startsWith("mac") ? "open" : "xdg-open";
		try {
			new ProcessBuilder(opener, path).start();
			return true;
		} catch (IOException e) {
			Logger.getInstance().error(LinuxUtil.class, e);
			return false;
		}
	}

}

package de.lorvatra.util;

public class MainUtil {

	/**
	 * The command line argument at index i, or null when it is missing or empty.
	 */
	public static String getArg(String[] args, int i) {
		return getArg(args, i, null);
	}

	public static String getArg(String[] args, int i, String defaultValue) {
		if (args == null || i >= args.length || args[i] == null || args[i].length() == 0) {
			return defaultValue;
		}
		return args[i];
	}
}

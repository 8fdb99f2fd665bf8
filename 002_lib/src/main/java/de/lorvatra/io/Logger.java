package de.lorvatra.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes info, warnings and errors to the logging file (System.err until one is set). Debug lines
 * are written only for the classes or sectors named in the debug file (one per line: a simple or
 * full class name, a package prefix, or "*" for all; an existing empty file switches on all) or
 * added by addDebug. Every debug line, written or not, is also kept in a ring buffer of the last
 * debugs, which error reports attach.
 */
public class Logger {
	private static final int LAST_DEBUGS_SIZE = 100;
	private static Logger instance = new Logger();
	private static final Set<String> debugSectors = new HashSet<String>();
	private static boolean debugAll;

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final ArrayDeque<String> lastDebugs = new ArrayDeque<String>();
	private PrintWriter out;
	private String loggingFilePath;
	private boolean bypassAdditionalOutBuffer;
	private boolean durationWatch;
	private long lastMillis;

	private Logger() {
	}

	public static Logger getInstance() {
		return instance;
	}

	/**
	 * Reads the debug file; a missing file switches debugging off.
	 */
	public static synchronized void setDebugFilePath(String path) {
		debugSectors.clear();
		debugAll = false;
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		debugAll = true;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					debugAll = false;
					addDebug(line);
				}
			}
		} catch (IOException e) {
			instance.error(Logger.class, e);
		}
	}

	public static synchronized void addDebug(String sector) {
		if ("*".equals(sector)) {
			debugAll = true;
		} else {
			debugSectors.add(sector);
		}
	}

	public static void setLoggingFilePath(File file, String headerLine) {
		setLoggingFilePath(file.getPath(), true, headerLine);
	}

	/**
	 * Opens (or, with append false, replaces) the logging file and writes the header line.
	 */
	public static void setLoggingFilePath(String path, boolean append, String headerLine) {
		synchronized (instance) {
			instance.closeLoggingFile();
			try {
				// the command-line tools may run before the program ever made the user data folder
				new File(path).getAbsoluteFile().getParentFile().mkdirs();
				instance.out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8), true);
				instance.loggingFilePath = path;
			} catch (IOException e) {
				instance.out = null;
				e.printStackTrace();
			}
		}
		instance.info(headerLine);
	}

	public String getLoggingFilePath() {
		return loggingFilePath;
	}

	public synchronized void closeLoggingFile() {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	public boolean isDebugged(Class<?> cls) {
		if (debugAll) {
			return true;
		}
		synchronized (Logger.class) {
			if (debugSectors.isEmpty()) {
				return false;
			}
			String name = cls.getName();
			if (debugSectors.contains(cls.getSimpleName())) {
				return true;
			}
			for (int i = name.length(); i > 0; i = name.lastIndexOf('.', i - 1)) {
				if (debugSectors.contains(name.substring(0, i))) {
					return true;
				}
			}
			return false;
		}
	}

	public void debug(Class<?> cls, String message) {
		boolean debugged = isDebugged(cls);
		if (!debugged && bypassAdditionalOutBuffer) {
			return;
		}
		String line = format("DEBUG", cls, message);
		synchronized (this) {
			if (!bypassAdditionalOutBuffer) {
				if (lastDebugs.size() >= LAST_DEBUGS_SIZE) {
					lastDebugs.removeFirst();
				}
				lastDebugs.addLast(line);
			}
			if (debugged) {
				write(line);
			}
		}
	}

	public void debug(Class<?> cls, Throwable t) {
		debug(cls, stackTrace(t));
	}

	public void info(Class<?> cls, String message) {
		write(format("INFO", cls, message));
	}

	public void info(String message) {
		info(null, message);
	}

	public void warn(Class<?> cls, String message) {
		write(format("WARN", cls, message));
	}

	public void warn(String message) {
		warn(null, message);
	}

	public void error(Class<?> cls, String message) {
		write(format("ERROR", cls, message));
	}

	public void error(Class<?> cls, Throwable t) {
		error(cls, stackTrace(t));
	}

	public void error(Class<?> cls, String message, Throwable t) {
		error(cls, message + "\n" + stackTrace(t));
	}

	public void error(Throwable t) {
		error(null, t);
	}

	public synchronized String[] getLastDebugs() {
		return lastDebugs.toArray(new String[0]);
	}

	/**
	 * Writes the buffered recent debug lines to the logging file under the given title.
	 */
	public synchronized void writeLastDebugs(String title) {
		write("----- " + title + " -----");
		for (String line : lastDebugs) {
			write(line);
		}
		write("-----");
	}

	/**
	 * While on, debug lines of classes that are not debugged are not buffered (for long loops).
	 */
	public void setBypassAdditionalOutBuffer(boolean bypass) {
		bypassAdditionalOutBuffer = bypass;
	}

	/**
	 * While on, each line carries the milliseconds since the previous line.
	 */
	public synchronized void setDurationWatch(boolean durationWatch) {
		this.durationWatch = durationWatch;
		lastMillis = System.currentTimeMillis();
	}

	private synchronized String format(String level, Class<?> cls, String message) {
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder(timeFormat.format(new Date(now))).append(' ').append(level);
		if (durationWatch) {
			sb.append(" +").append(now - lastMillis).append("ms");
			lastMillis = now;
		}
		sb.append(" [").append(Thread.currentThread().getName()).append("] ");
		if (cls != null) {
			sb.append(cls.getName()).append(": ");
		}
		return sb.append(message).toString();
	}

	private synchronized void write(String line) {
		if (out != null) {
			out.println(line);
		} else {
			System.err.println(line);
		}
	}

	private static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

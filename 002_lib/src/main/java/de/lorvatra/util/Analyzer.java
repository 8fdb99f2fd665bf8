/*
 * One shared instance keeps the begin time and memory. So presentAnalyzation reports against the
 * last startMeasuring call.
 */
package de.lorvatra.util;

import de.lorvatra.io.Logger;

/**
 * Measures the memory used between startMeasuring and presentAnalyzation (a developer's tool).
 */
public class Analyzer {
	private static final Analyzer instance = new Analyzer();
	private long beginMillis;
	private long beginMemory;

	public static Analyzer getInstance() {
		return instance;
	}

	private static long usedMemory() {
		Runtime runtime = Runtime.getRuntime();
		// The collection runs before reading, so garbage counts less in the figure.
		runtime.gc();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public void startMeasuring() {
		beginMemory = usedMemory();
		beginMillis = System.currentTimeMillis();
	}

	public void presentAnalyzation() {
		long millis = System.currentTimeMillis() - beginMillis;
		// Whole kilobytes by integer division, e.g. 5000 bytes shows as 4 KB.
		String text = "analyzation: " + millis + " ms, memory used " + beginMemory / 1024 + " KB -> " + usedMemory() / 1024 + " KB";
		Logger.getInstance().info(Analyzer.class, text);
		System.out.println(text);
	}
}

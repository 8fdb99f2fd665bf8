package de.lorvatra.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Splits catchword texts into their catchwords, leaving out stop words.
 */
public class LitaryTokanizer {
	private final Set<String> stopWords = new HashSet<String>();
	private final String separators;

	/**
	 * @param stopWordSequence stop words separated by blanks (compared ignoring case)
	 * @param separators the characters between catchwords
	 */
	public LitaryTokanizer(String stopWordSequence, String separators) {
		for (String word : stopWordSequence.trim().split("\\s+")) {
			if (word.length() > 0) {
				stopWords.add(word.toLowerCase());
			}
		}
		this.separators = separators;
	}

	public String[] getWords(String text) {
		return getWords(text, false);
	}

	/**
	 * @param singleWords also split each catchword into its words
	 */
	public String[] getWords(String text, boolean singleWords) {
		List<String> words = new ArrayList<String>();
		StringTokenizer tok = new StringTokenizer(text, singleWords ? separators + " \t\r\n" : separators);
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken().trim();
			if (singleWords) {
				word = word.replaceAll("^[\\p{Punct}«»„“”]+|[\\p{Punct}«»„“”]+$", "");
			}
			if (word.length() > 0 && !stopWords.contains(word.toLowerCase())) {
				words.add(word);
			}
		}
		return words.toArray(new String[0]);
	}
}

package de.lorvatra.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StringFunctions {

	/**
	 * Replaces every occurrence of find literally (no regular expression).
	 */
	public static String replaceAll(String src, String find, String repl) {
		if (src == null || find == null || find.length() == 0) {
			return src;
		}
		return src.replace(find, repl);
	}

	/**
	 * The form stored in the search columns (*SF) and searched with: upper case, umlauts as AE/OE/UE,
	 * ß as SS, other accents removed, punctuation dropped, blanks collapsed. ';' and line breaks
	 * stay, as they separate catchwords.
	 */
	public static String getSearchValue(String s) {
		if (s == null) {
			return "";
		}
		String folded = s.toUpperCase().replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE").replace("ß", "SS")
				.replace("ẞ", "SS");
		return keepWordCharacters(stripAccents(folded), ";\n");
	}

	/**
	 * The form that sorts by DIN 5007 (umlauts sort as their base letter): upper case, accents
	 * removed, ß as SS, punctuation dropped, blanks collapsed.
	 */
	public static String getSortValue(String s) {
		if (s == null) {
			return "";
		}
		return keepWordCharacters(stripAccents(s.toUpperCase().replace("ß", "SS").replace("ẞ", "SS")), "");
	}

	private static String stripAccents(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	private static String keepWordCharacters(String s, String keep) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean blank = false;
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) || keep.indexOf(c) >= 0) {
				if (blank && sb.length() > 0 && keep.indexOf(c) < 0 && keep.indexOf(sb.charAt(sb.length() - 1)) < 0) {
					sb.append(' ');
				}
				blank = false;
				sb.append(c);
			} else if (Character.isWhitespace(c) || c == '-' || c == '/') {
				blank = true;
			}
		}
		return sb.toString();
	}

	public static String[] getStringLines(String s) {
		if (s == null || s.length() == 0) {
			return new String[0];
		}
		return s.split("\r\n|\r|\n", -1);
	}

	/**
	 * Splits at each occurrence of the literal separator; the elements are trimmed and empty ones
	 * left out.
	 */
	public static String[] getElements(String s, String separator) {
		List<String> result = new ArrayList<String>();
		if (s != null) {
			int begin = 0;
			while (begin <= s.length()) {
				int end = s.indexOf(separator, begin);
				if (end < 0) {
					end = s.length();
				}
				String element = s.substring(begin, end).trim();
				if (element.length() > 0) {
					result.add(element);
				}
				begin = end + separator.length();
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * The first run of digits in s, "" when there is none ("7a" -> "7", "Q12" -> "12").
	 */
	public static String extractDigitPart(String s) {
		if (s == null) {
			return "";
		}
		int begin = 0;
		while (begin < s.length() && !Character.isDigit(s.charAt(begin))) {
			begin++;
		}
		int end = begin;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return s.substring(begin, end);
	}

	/**
	 * Adds one to a digit string; leading zeros keep its width ("09" -> "10", "007" -> "008").
	 */
	public static String increaseDigits(String digits) {
		return addToDigits(digits, 1);
	}

	public static String decreaseDigits(String digits, int amount) {
		return addToDigits(digits, -amount);
	}

	private static String addToDigits(String digits, int amount) {
		long value = Math.max(0, Long.parseLong(digits) + amount);
		String result = Long.toString(value);
		if (digits.startsWith("0")) {
			while (result.length() < digits.length()) {
				result = "0" + result;
			}
		}
		return result;
	}

	/**
	 * Appends a modulo-10 check digit (weights 3 and 1 from the right, as in EAN); letters count
	 * with their code modulo 10.
	 */
	public static String addCheckDigit(String s) {
		int sum = 0;
		int weight = 3;
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			sum += weight * (Character.isDigit(c) ? c - '0' : c % 10);
			weight = 4 - weight;
		}
		return s + (10 - sum % 10) % 10;
	}

	/**
	 * Appends the modulo-11 check digit of ISSN and ISBN-10 ('X' for 10).
	 */
	public static String addCheckDigitModulo11(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			sum += (digits.length() + 1 - i) * (digits.charAt(i) - '0');
		}
		int check = (11 - sum % 11) % 11;
		return digits + (check == 10 ? "X" : Integer.toString(check));
	}

	/**
	 * True when a barcode holds only the shifted digits of a German or US keyboard, as a scanner
	 * types them with caps lock on.
	 */
	public static boolean seemsToBeCapsLock(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (char c : s.toCharArray()) {
			if ("=!\"§$%&/()@#^*".indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists numbers in ascending order with runs of consecutive numbers as ranges ("1,2,3,7" -> "1-3,
	 * 7"). A number is the trailing digit part; entries with the same prefix form runs, entries
	 * without digits are listed as they are.
	 */
	public static String optimizeNumberList(Vector<String> numbers) {
		List<String> sorted = new ArrayList<String>(numbers);
		sorted.sort((a, b) -> {
			int c = prefix(a).compareTo(prefix(b));
			if (c != 0) {
				return c;
			}
			c = Long.compare(number(a), number(b));
			return c != 0 ? c : a.compareTo(b);
		});
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < sorted.size()) {
			String first = sorted.get(i);
			int j = i;
			while (j + 1 < sorted.size() && number(first) >= 0 && prefix(sorted.get(j + 1)).equals(prefix(first))
					&& number(sorted.get(j + 1)) == number(sorted.get(j)) + 1) {
				j++;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(first);
			if (j > i) {
				sb.append('-').append(sorted.get(j));
			}
			i = j + 1;
		}
		return sb.toString();
	}

	private static int digitBegin(String s) {
		int i = s.length();
		while (i > 0 && Character.isDigit(s.charAt(i - 1))) {
			i--;
		}
		return i;
	}

	private static String prefix(String s) {
		return s.substring(0, digitBegin(s));
	}

	private static long number(String s) {
		int begin = digitBegin(s);
		if (begin == s.length() || s.length() - begin > 18) {
			return -1;
		}
		return Long.parseLong(s.substring(begin));
	}
}

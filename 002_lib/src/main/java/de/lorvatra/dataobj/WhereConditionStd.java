package de.lorvatra.dataobj;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The text of a where condition (without "where") with its AND/OR combination and brackets.
 */
public abstract class WhereConditionStd {

	public static final int AND = 0;
	public static final int OR = 1;

	/** How a text typed into a field is truncated. */
	public interface AppendVariant {
		default boolean isLeftTruncation() {
			return false;
		}

		default boolean isRightTruncation() {
			return false;
		}
	}

	protected final StringBuilder text = new StringBuilder();
	// length of the text before each open bracket (and its conjunction)
	private final Deque<Integer> bracketStarts = new ArrayDeque<Integer>();

	/** Appends a predicate, joined to what is there by AND or OR unless it opens the condition or a bracket. */
	protected void appendPredicate(int conjunction, String predicate) {
		if (text.length() > 0 && text.charAt(text.length() - 1) != '(') {
			text.append(conjunction == OR ? " or " : " and ");
		}
		text.append(predicate);
	}

	/**
	 * Appends raw SQL, bracketed; a leading "or"/"and" is kept as its conjunction (unbracketed), a
	 * leading "where" is dropped.
	 */
	protected void appendRaw(String sql) {
		String trimmed = sql.trim();
		String lower = trimmed.toLowerCase();
		if (lower.startsWith("where ")) {
			trimmed = trimmed.substring(6).trim();
		}
		else if (lower.startsWith("or ") || lower.startsWith("and ")) {
			int blank = trimmed.indexOf(' ');
			appendPredicate(lower.startsWith("or ") ? OR : AND, trimmed.substring(blank + 1).trim());
			return;
		}
		appendPredicate(AND, "(" + trimmed + ")");
	}

	public void openBracket() {
		bracketStarts.push(Integer.valueOf(text.length()));
		appendPredicate(AND, "(");
	}

	public void openBracketAsOrCombination() {
		bracketStarts.push(Integer.valueOf(text.length()));
		appendPredicate(OR, "(");
	}

	/** Closes the last bracket; an empty bracket is removed with its conjunction. */
	public void closeBracket() {
		int start = bracketStarts.isEmpty() ? -1 : bracketStarts.pop().intValue();
		if (start >= 0 && text.length() > 0 && text.charAt(text.length() - 1) == '(') {
			text.setLength(start);
		}
		else {
			text.append(')');
		}
	}

	public boolean isEmpty() {
		return text.length() == 0;
	}

	/** @return the condition without "where" */
	@Override
	public String toString() {
		return text.toString();
	}

	static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	static String dateLiteral(java.util.Date date) {
		if (date instanceof java.sql.Timestamp) {
			return "TIMESTAMP('" + date + "')";
		}
		return "DATE('" + new java.sql.Date(date.getTime()) + "')";
	}

	static String comparison(String value) {
		return value.indexOf('%') >= 0 ? " like " : " = ";
	}
}

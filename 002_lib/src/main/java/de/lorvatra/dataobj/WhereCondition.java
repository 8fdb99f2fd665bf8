package de.lorvatra.dataobj;

import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

/**
 * A where condition with its values as SQL literals. A text value containing '%' is compared with
 * LIKE, else with =.
 */
public class WhereCondition extends WhereConditionStd {

	public WhereCondition() {
	}

	private DataObject dataObject;

	/** @param dataObject the table the condition is for (all literals are Derby's) */
	public WhereCondition(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public WhereCondition(DataObject dataObject, NumericAttribute column, int value) {
		append(column, value);
	}

	public void append(String sql) {
		appendRaw(sql);
	}

	public void append(WhereCondition other) {
		if (!other.isEmpty()) {
			appendPredicate(AND, "(" + other + ")");
		}
	}

	public void append(String column, String value) {
		appendValue(AND, column, value);
	}

	public void append(AbstractTextAttribute column, String value) {
		append(column.getFieldName(), value);
	}

	public void append(String column, int value) {
		appendPredicate(AND, column + " = " + value);
	}

	public void append(NumericAttribute column, int value) {
		append(column.getFieldName(), value);
	}

	public void append(String column, boolean value) {
		appendPredicate(AND, column + " = " + value);
	}

	public void append(BooleanAttribute column, boolean value) {
		append(column.getFieldName(), value);
	}

	public void append(String column, String operator, String value) {
		appendPredicate(AND, column + " " + operator + " " + literal(column, value));
	}

	public void append(String column, String operator, int value) {
		appendPredicate(AND, column + " " + operator + " " + value);
	}

	public void append(NumericAttribute column, String operator, int value) {
		append(column.getFieldName(), operator, value);
	}

	public void append(AbstractTextAttribute column, String operator, String value) {
		append(column.getFieldName(), operator, value);
	}

	/** @param conjunction AND or OR */
	public void append(int conjunction, String column, int value) {
		appendPredicate(conjunction, column + " = " + value);
	}

	public void append(int conjunction, String column, String operator, int value) {
		appendPredicate(conjunction, column + " " + operator + " " + value);
	}

	public void append(String column, String operator, Date value) {
		appendPredicate(AND, column + " " + operator + " " + dateLiteral(value));
	}

	public void append(String column, String operator, Timestamp value) {
		append(column, operator, (Date) value);
	}

	public void append(String column, Date value, DataObject dataObject) {
		append(column, "=", value);
	}

	public void append(String column, String operator, Date value, DataObject dataObject) {
		append(column, operator, value);
	}

	/** A null date compares with "is null" ("=") or "is not null" (other operators). */
	public void append(DateAttribute column, String operator, Date value) {
		if (value == null) {
			appendPredicate(AND, column.getFieldName() + ("=".equals(operator.trim()) ? " is null" : " is not null"));
		}
		else {
			append(column.getFieldName(), operator, value);
		}
	}

	/** Appends the text of the field unless it is empty. */
	public void append(String column, JTextComponent field) {
		append(column, field, new AppendVariant() {
		});
	}

	public void append(String column, JTextComponent field, AppendVariant variant) {
		String value = field.getText().trim();
		if (value.length() > 0) {
			append(column, (variant.isLeftTruncation() ? "%" : "") + value + (variant.isRightTruncation() ? "%" : ""));
		}
	}

	/**
	 * @param tableName qualifies the column if not null
	 * @param quoted whether value is a text literal
	 */
	protected void append(int conjunction, String tableName, String column, String operator, String value, boolean quoted) {
		appendPredicate(conjunction, (tableName == null ? "" : tableName + ".") + column + " " + operator + " "
				+ (quoted ? quote(value) : value));
	}

	public void appendOr(String sql) {
		appendPredicate(OR, sql);
	}

	public void appendOr(String column, String value) {
		appendValue(OR, column, value);
	}

	public void appendOr(AbstractTextAttribute column, String value) {
		appendOr(column.getFieldName(), value);
	}

	public void appendOr(String column, int value) {
		appendPredicate(OR, column + " = " + value);
	}

	public void appendOr(String column, String operator, String value) {
		appendPredicate(OR, column + " " + operator + " " + literal(column, value));
	}

	/** a number given as text stays a number for a numeric column of the table */
	private String literal(String column, String value) {
		AbstractAttribute attribute = dataObject == null ? null : dataObject.getAttribute(column);
		if ((attribute instanceof NumericAttribute || attribute instanceof DecimalAttribute) && value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return quote(value);
	}

	public void appendLowerEqual(String column, Date value) {
		append(column, "<=", value);
	}

	public void appendLowerEqual(String column, Date value, DataObject dataObject) {
		append(column, "<=", value);
	}

	/** The column equals the value or is empty (or null). */
	public void appendEqualsOrEmpty(String column, String value) {
		appendPredicate(AND, equalsOrEmpty(column, value));
	}

	public void appendEqualsOrEmptyAsOrCombination(String column, String value) {
		appendPredicate(OR, equalsOrEmpty(column, value));
	}

	/** Each word of expression must be a whole word of the column (words separated by blanks). */
	public void appendEntireWordSearch(String column, String expression) {
		appendEntireWordSearch(column, expression, " ", false);
	}

	/**
	 * Each word of expression must be a whole word of the column.
	 * @param asOrCombination joins this column's condition to the condition by OR
	 */
	public void appendEntireWordSearch(String column, String expression, String separators, boolean asOrCombination) {
		StringTokenizer tok = new StringTokenizer(expression, separators);
		StringBuilder sb = new StringBuilder();
		while (tok.hasMoreTokens()) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(getEntireWordCondition(column, tok.nextToken(), separators));
		}
		if (sb.length() > 0) {
			appendPredicate(asOrCombination ? OR : AND, "(" + sb + ")");
		}
	}

	/** @return the condition that word is a whole word of the column, bracketed */
	public static String getEntireWordCondition(String column, String word, String separators) {
		String w = word.replace("'", "''");
		StringBuilder sb = new StringBuilder("(").append(column).append(" = '").append(w).append("'");
		for (int i = 0; i < separators.length(); i++) {
			char s = separators.charAt(i);
			sb.append(" or ").append(column).append(" like '").append(w).append(s).append("%'");
			sb.append(" or ").append(column).append(" like '%").append(s).append(w).append("'");
			sb.append(" or ").append(column).append(" like '%").append(s).append(w).append(s).append("%'");
		}
		return sb.append(")").toString();
	}

	public static String getEntireWordCondition(String column, String word, String separators, DataObject dataObject) {
		return getEntireWordCondition(column, word, separators);
	}

	private void appendValue(int conjunction, String column, String value) {
		if (value == null) {
			appendPredicate(conjunction, column + " is null");
		}
		else {
			appendPredicate(conjunction, column + comparison(value) + quote(value));
		}
	}

	private static String equalsOrEmpty(String column, String value) {
		return "(" + column + " = " + quote(value == null ? "" : value) + " or " + column + " = '' or " + column + " is null)";
	}
}

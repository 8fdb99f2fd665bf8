/*
 * Builds a where condition in which each value becomes "?" and is kept in a parameter list in the
 * order it was appended; setParameters later binds that list to a prepared statement. Every
 * predicate is joined with AND. The condition text and the list must stay in step: appendParameter
 * adds one "?" and one value, while raw SQL, null texts and null dates add no value.
 */
package de.lorvatra.dataobj;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A where condition with "?" for its values, which DataObject binds. A text value containing '%'
 * is compared with LIKE, else with =.
 */
public class WhereConditionForPrepStmts extends WhereConditionStd {

	/**
	 * Entry i holds the value for the (i + 1)-th "?" of the condition text.
	 */
	private final List<Object> parameters = new ArrayList<Object>();

	/** @param dataObject the table the condition is for */
	public WhereConditionForPrepStmts(DataObject dataObject) {
	}

	public WhereConditionForPrepStmts(NumericAttribute column, int value) {
		append(column, value);
	}

	public WhereConditionForPrepStmts(NumericAttribute column, Identifier identifier) {
		// Uses only the first item of the identifier, read as an int.
		append(column, identifier.getIntIdentifier());
	}

	public WhereConditionForPrepStmts(String column, String value) {
		append(column, value);
	}

	public WhereConditionForPrepStmts(AbstractTextAttribute column, String value) {
		append(column, value);
	}

	public void append(String sql) {
		appendRaw(sql);
	}

	public void append(String column, String value) {
		if (value == null) {
			// A null text becomes "is null" with no parameter, because "= ?" bound to null matches
			// no row in SQL.
			appendPredicate(AND, column + " is null");
		}
		else {
			// comparison supplies the operator with its spaces; e.g. "Mey%" is compared with LIKE.
			appendParameter(column + comparison(value) + "?", value);
		}
	}

	/** Compares with = even if the value contains '%'. */
	void appendEquals(String column, String value) {
		appendParameter(column + " = ?", value);
	}

	public void append(AbstractTextAttribute column, String value) {
		append(column.getFieldName(), value);
	}

	public void append(String column, int value) {
		append(column, "=", value);
	}

	public void append(NumericAttribute column, int value) {
		append(column.getFieldName(), "=", value);
	}

	public void append(NumericAttribute column, String operator, int value) {
		append(column.getFieldName(), operator, value);
	}

	public void append(String column, String operator, String value) {
		appendParameter(column + " " + operator + " ?", value);
	}

	public void append(String column, String operator, int value) {
		// Boxed so that setObject binds it as an integer.
		appendParameter(column + " " + operator + " ?", Integer.valueOf(value));
	}

	public void append(BooleanAttribute column, boolean value) {
		appendParameter(column.getFieldName() + " = ?", Boolean.valueOf(value));
	}

	public void append(String column, Date value) {
		append(column, "=", value);
	}

	public void append(String column, String operator, Date value) {
		// no date given: the date does not narrow the rows
		if (value == null) {
			return;
		}
		appendParameter(column + " " + operator + " ?", sqlValue(value));
	}

	public void appendLowerEqual(String column, Date value, DataObject dataObject) {
		append(column, "<=", value);
	}

	private void appendParameter(String predicate, Object value) {
		// The predicate goes first and then its value, so the list keeps the order of the "?" in
		// the text.
		appendPredicate(AND, predicate);
		parameters.add(value);
	}

	private static Object sqlValue(Date value) {
		// SQL dates and timestamps are kept as given; a plain java.util.Date is turned into a
		// java.sql.Date built from the same milliseconds.
		if (value instanceof java.sql.Date || value instanceof java.sql.Timestamp) {
			return value;
		}
		return new java.sql.Date(value.getTime());
	}

	public List<Object> getParameters() {
		return parameters;
	}

	/** Binds the values to the statement's parameters from index 1 on. */
	public void setParameters(PreparedStatement ps) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			// JDBC parameter indexes start at 1, so list position i binds to parameter i + 1.
			ps.setObject(i + 1, parameters.get(i));
		}
	}
}

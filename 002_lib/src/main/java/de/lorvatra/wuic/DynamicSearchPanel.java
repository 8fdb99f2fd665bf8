/*
 * Lays out a grid of rows, each with a column choice from the search items, a comparison choice
 * and a value field. It turns the rows with a non-blank value into an SQL condition. Each filled
 * row becomes one parenthesised condition, built by the static getCondition from the item's type
 * and the comparison index. The rows are joined with " and ", so "" means no restriction.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.DateString;
import de.lorvatra.util.SearchItem;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Rows of "column, comparison, value" of a list's dynamic search; the filled rows are combined
 * with AND.
 */
class DynamicSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The order matters: getCondition identifies comparisons by index (0 contains, 1 starts with,
	 * 2 doesn't contain, 3 equals, 4 is not, 5 greater or equal, 6 lower or equal).
	 */
	private static final String[] OPERATOR_KEYS = { "TEXT_CONTAINS", "TEXT_STARTS_WITH", "TEXT_DOESNT_CONTAIN",
			"TEXT_IS_EQUALS", "TEXT_IS_NOT", "TEXT_GREATER_EQUALS", "TEXT_LOWER_EQUALS" };

	private final AbstractDataListInlay inlay;
	private final JComboBox<SearchItem>[] columns;
	private final JComboBox<String>[] operators;
	private final MustTextField[] values;

	@SuppressWarnings("unchecked")
	DynamicSearchPanel(AbstractDataListInlay inlay, int rows, SearchItem[] searchItems) {
		super(new GridLayout(rows, 3, 4, 2));
		this.inlay = inlay;
		String[] operatorTexts = new String[OPERATOR_KEYS.length];
		for (int i = 0; i < operatorTexts.length; i++) {
			operatorTexts[i] = inlay.getTranslation(OPERATOR_KEYS[i]);
		}
		columns = new JComboBox[rows];
		operators = new JComboBox[rows];
		values = new MustTextField[rows];
		for (int i = 0; i < rows; i++) {
			add(columns[i] = new JComboBox<SearchItem>(searchItems));
			add(operators[i] = new JComboBox<String>(operatorTexts));
			add(values[i] = new MustTextField(20));
			// Pressing Enter in a value field sends the action command "list" to the inlay.
			values[i].setActionCommand("list");
			values[i].addActionListener(inlay);
		}
	}

	/** the condition of the filled rows, "" if none is filled */
	String getCondition() {
		DataObject dataObject = inlay.getListDataObject();
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			String value = values[i].getText().trim();
			if (value.length() == 0) {
				continue;
			}
			SearchItem item = (SearchItem) columns[i].getSelectedItem();
			String condition = getCondition(dataObject, item, operators[i].getSelectedIndex(), value);
			// An item with an SQL prefix gets the condition wrapped as prefix + condition + ")",
			// so the prefix has to open the parenthesis that is closed here.
			if (item.getSqlPrefix() != null) {
				condition = item.getSqlPrefix() + condition + ")";
			}
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append("(").append(condition).append(")");
		}
		return where.toString();
	}

	/**
	 * Numeric values go through Integer.parseInt, so a non-integer text throws
	 * NumberFormatException out of getCondition. Dates and booleans become literals through the
	 * DataObject; "true" in any case or "1" means true. Text is upper-cased on both sides for
	 * case-insensitive matching and passed through sqlSecure. Example: column NAME, operator 0,
	 * value "ab" gives upper(NAME) like '%AB%'.
	 */
	private static String getCondition(DataObject dataObject, SearchItem item, int operator, String value) {
		String column = item.getColumnName();
		String literal;
		switch (item.getType()) {
		case SearchItem.NUMERIC:
			literal = String.valueOf(Integer.parseInt(value));
			break;
		case SearchItem.DATE:
			literal = dataObject.getSqlCompareString(new DateString(value).getSqlDate());
			break;
		case SearchItem.BOOLEAN:
			literal = dataObject.getSqlCompareString(Boolean.parseBoolean(value) || "1".equals(value));
			break;
		default:
			String text = dataObject.sqlSecure(value.toUpperCase());
			switch (operator) {
			case 0:
				return "upper(" + column + ") like '%" + text + "%'";
			case 1:
				return "upper(" + column + ") like '" + text + "%'";
			case 2:
				// Null columns are matched explicitly, because in SQL "not like" on a null value
				// selects no row.
				return "(" + column + " is null or upper(" + column + ") not like '%" + text + "%')";
			default:
				column = "upper(" + column + ")";
				literal = "'" + text + "'";
			}
		}
		// Text items reach this switch only with operators 3 to 6. For numeric, date and boolean
		// items, "contains" and "starts with" fall to "=" and "doesn't contain" to "<>". Example:
		// numeric, operator 5, value "10" gives COL >= 10.
		switch (operator) {
		case 2:
		case 4:
			return column + " <> " + literal;
		case 5:
			return column + " >= " + literal;
		case 6:
			return column + " <= " + literal;
		default:
			return column + " = " + literal;
		}
	}
}

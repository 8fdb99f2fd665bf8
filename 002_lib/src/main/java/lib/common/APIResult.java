/*
 * Searches catalog records for a term in the title and annotation columns. Each hit is written as
 * a <title> element whose CDATA holds one column of the record, with every occurrence of the term
 * wrapped in a highlight span. writeResult builds the query and collects up to maxCount rows into
 * Item objects. Item.find picks which column each item shows, and writeTitle writes the items in
 * query order. The DoKata instance is created on first use and reused across calls, while the
 * result vector is replaced on each call.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

import lib.data.DoKata;

public class APIResult {

	/**
	 * One fetched row. resultColIndex starts at 0, so the title is shown unless only the
	 * annotation contains the term.
	 */
	private class Item {
		String rakKurz;
		String[] columnContent = new String[2];
		int relevance;
		int resultColIndex;

		public String getResult() {
			return columnContent[resultColIndex];
		}

		/**
		 * The first column that contains the term, compared case-insensitively, becomes the shown
		 * column. A null term leaves the title selected.
		 */
		public void find(String word) {
			if (word == null) {
				return;
			}
			for (int i = 0; i < columnContent.length; i++) {
				if (columnContent[i].toLowerCase().contains(word.toLowerCase())) {
					resultColIndex = i;
					break;
				}
			}
		}
	}

	private static String[] columnsToSearchIn = { "Titel", "Annotation" };
	private static String separators = " ;,\n";
	
	private DoKata doKata;
	private Vector<Item> result;
	
	public void writeResult (String searchExpression, int maxCount, PrintWriter writer) {
		if (doKata == null) {
			doKata = new DoKata();
		}
		result = new Vector<Item>();
		// With the two search columns, the select list becomes "RAKkurz, Titel, Annotation".
		String selectFields = "RAKkurz";
		for (int i = 0; i < columnsToSearchIn.length; i++) {
			selectFields += ", " + columnsToSearchIn[i];
		}
		// A null search expression selects rows with no condition. mark then returns their text
		// unmarked.
		if (searchExpression != null) {
			WhereCondition where = new WhereCondition(doKata);
			for (int i = 0; i < columnsToSearchIn.length; i++) {
				where.appendEntireWordSearch(columnsToSearchIn[i], searchExpression, separators, true);
			}
			doKata.select(selectFields, where);
		} else {
			doKata.select(selectFields);
		}
		int counter = 0;
		// The counter is tested before nextRow, so no row beyond maxCount is fetched.
		while (counter < maxCount && doKata.nextRow()) {
			counter++;
			Item item = new Item();
			item.rakKurz = doKata.getText("RAKkurz");
			for (int j = 0; j < columnsToSearchIn.length; j++) {
				item.columnContent[j] = doKata.getText(columnsToSearchIn[j]);
			}
			item.find(searchExpression);
			result.add(item);
		}
		doKata.closeQuery();		
		Iterator<Item> iterator = result.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			writeTitle(item.getResult(), searchExpression, writer);
		}
	}

	private void writeTitle(String colContent, String searchExpression, PrintWriter writer) {
		writer.println("<title>");
		writer.println("<![CDATA[");
		writer.println(getMarkedField(colContent, searchExpression));
		writer.println("]]>");
		writer.println("</title>");
	}

	private String getMarkedField(String field, String word) {
		return mark(field, word, getBeginMark(), getEndMark());
	}

	private String getBeginMark() {
		return "<span style='color:#c93; font-weight:bold;'>";
	}

	private String getEndMark() {
		return "</span>";
	}

	/**
	 * Marks every non-overlapping occurrence case-insensitively while keeping the original casing.
	 * Example: mark("Abc abc", "ab", "[", "]") finds a match at 0 and appends "[Ab]", moving start
	 * to 2. It then finds a match at 4, appends "c [ab]", and moves start to 6. The tail "c"
	 * completes the result "[Ab]c [ab]c".
	 */
	public String mark(String stringToManipulate, String expressionToMark, String insertBefore, String insertAfter) {
		// An empty expression must return early. indexOf("") matches at the start position every
		// time, so lineStartPosition would never advance and the loop would never end.
		if (expressionToMark == null || expressionToMark.length() == 0) {
			return stringToManipulate;
		}
		String manLow = stringToManipulate.toLowerCase();
		String markLow = expressionToMark.toLowerCase();
		int lineStartPosition = 0;
		int searchPos = -1;
		StringBuffer resultString = new StringBuffer();
		while ((searchPos = manLow.indexOf(markLow, lineStartPosition)) > -1) {
			resultString.append(stringToManipulate.substring(lineStartPosition, searchPos));
			resultString.append(insertBefore);
			resultString.append(stringToManipulate.substring(searchPos, searchPos + expressionToMark.length()));
			resultString.append(insertAfter);
			lineStartPosition = searchPos + expressionToMark.length();
		}
		resultString.append(stringToManipulate.substring(lineStartPosition));
		return resultString.toString();
	}

}

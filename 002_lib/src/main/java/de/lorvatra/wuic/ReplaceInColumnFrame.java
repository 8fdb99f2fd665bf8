/*
 * Lets the user pick one column of dataObject's records, a search text and a replacement, then
 * lists every record whose value would change; the replace button also saves those same changes.
 * replace() reads all rows that match the where condition set through setWhereConditionBasis and
 * collects their identifiers and new texts. Only after the query is closed does it load and save
 * each record. The static replaceAll does the text work, with or without regard to case.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;

/**
 * Search and replace of a text in one column of the records that match a where condition
 * (setWhereConditionBasis); a simulation lists the changes without saving them.
 */
public class ReplaceInColumnFrame extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	private final DataObject dataObject;
	private final String identifierLabel;
	private final JComboBox<String> columnChoice;
	private final MustTextField searchFor;
	private final MustTextField replaceBy;
	private final MustCheckBox caseSensitive;
	private final MustTextArea details = new MustTextArea();
	/**
	 * Stays null until setWhereConditionBasis is called; a null or blank condition selects every
	 * record.
	 */
	private String whereConditionBasis;

	/**
	 * @param columns the columns offered for the replacement
	 * @param related data objects of dependent tables, freed with this window
	 * @param owner not used
	 * @param identifierLabel label of the record key in the list of changes
	 */
	public ReplaceInColumnFrame(DataObject dataObject, String[] columns, DataObject[] related, Object owner,
			String identifierLabel) {
		this.dataObject = dataObject;
		this.identifierLabel = identifierLabel;
		// Each related data object is registered with this window; a null array registers none.
		if (related != null) {
			for (DataObject relatedDataObject : related) {
				register(relatedDataObject);
			}
		}
		setTitle(getTranslation("TEXT_SEARCH_AND_REPLACE"));
		newPanel();
		columnChoice = new JComboBox<String>(columns);
		currentAttributeList.append(getTranslation("TEXT_COLUMN_TO_CHANGE"), columnChoice);
		searchFor = createTextField(getTranslation("TEXT_SEARCH_FOR"), 30);
		replaceBy = createTextField(getTranslation("TEXT_REPLACE_BY"), 30);
		caseSensitive = form.createCheckBox(currentAttributeList, "", getTranslation("TEXT_CASE_SENSITIVE"));
		caseSensitive.setToolTipText(getTranslation("TEXT_CASE_SENSITIVE_TTT"));
		details.setEditable(false);
		details.setRows(12);
		details.setColumns(50);
		currentAttributeList.appendFullRowSpan(new JScrollPane(details));
		MustButton buttonSimulate = new MustButton(getTranslation("TEXT_SIMULATE"));
		buttonSimulate.addActionListener(e -> replace(false));
		panelButtons.add(buttonSimulate);
		MustButton buttonReplace = new MustButton(getTranslation("TEXT_REPLACE"));
		buttonReplace.addActionListener(e -> {
			// Saving starts only after the user confirms the warning about many changes; the
			// simulate button calls the same replace without saving.
			if (StandardDialog.generalConfirme(this, getTranslation("TEXT_CAUTION_MULTIPLE_CHANGES"),
					new String[] { getTranslation("TEXT_SEARCH_AND_REPLACE") + "?" })) {
				replace(true);
			}
		});
		panelButtons.add(buttonReplace);
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(e -> closeInstance());
		panelButtons.add(buttonClose);
		creationEnding();
	}

	/** the records concerned: SQL condition without "where" */
	public void setWhereConditionBasis(String whereConditionBasis) {
		this.whereConditionBasis = whereConditionBasis;
	}

	public void setSelectedColumn(String column) {
		columnChoice.setSelectedItem(column);
	}

	/** lists (and with save performs) the replacements */
	private void replace(boolean save) {
		generalActionBeginnung();
		String column = (String) columnChoice.getSelectedItem();
		String search = searchFor.getText();
		details.setText("");
		// An empty search text is refused before any query, because in the case-insensitive path
		// indexOf would find the empty string at from again and again while from never advances.
		if (search.length() == 0) {
			setMessageToKeep(getTranslation("TEXT_SEARCH_FOR") + ": " + FormSupport.getTranslation("TEXT_IS_REQUIRED"), searchFor);
			generalActionEnding();
			return;
		}
		Vector<Identifier> identifiers = new Vector<Identifier>();
		Vector<String> newValues = new Vector<String>();
		String where = whereConditionBasis == null || whereConditionBasis.trim().length() == 0 ? null : whereConditionBasis;
		dataObject.select("*", where, null);
		while (dataObject.nextRow()) {
			String value = dataObject.getText(column);
			String replaced = replaceAll(value, search, replaceBy.getText(), caseSensitive.isSelected());
			if (!replaced.equals(value)) {
				identifiers.add(dataObject.getIdentifier());
				newValues.add(replaced);
				details.append(identifierLabel + " " + dataObject.getIdentifier() + ": " + value + " -> " + replaced + "\n");
			}
		}
		// Changes are only collected inside the row loop and written after closeQuery, since load
		// and save work on the same dataObject that the loop reads from.
		dataObject.closeQuery();
		int done = 0;
		// done counts only records that load and save successfully, so it can be below the number
		// listed; the simulation reports the listed count instead.
		if (save) {
			for (int i = 0; i < identifiers.size(); i++) {
				if (dataObject.load(identifiers.get(i))) {
					dataObject.setText(column, newValues.get(i));
					if (dataObject.save()) {
						done++;
					}
				}
			}
			setMessageToKeep(done + " " + getTranslation("TEXT_REPLACEMENTS_PROCEEDED"));
		} else {
			setMessageToKeep(identifiers.size() + " " + getTranslation("TEXT_REPLACEMENTS"));
		}
		generalActionEnding();
	}

	/**
	 * The case-sensitive path uses String.replace. Otherwise the match is searched in lowercase
	 * copies but text is copied from value, so untouched parts keep their case: value "Abc abc",
	 * search "ABC", replacement "x" finds matches at 0 and 4 and gives "x x", while the
	 * case-sensitive path returns "Abc abc" unchanged.
	 */
	static String replaceAll(String value, String search, String replacement, boolean caseSensitive) {
		if (caseSensitive) {
			return value.replace(search, replacement);
		}
		StringBuilder result = new StringBuilder();
		String lowerValue = value.toLowerCase();
		String lowerSearch = search.toLowerCase();
		int from = 0;
		int at;
		while ((at = lowerValue.indexOf(lowerSearch, from)) >= 0) {
			result.append(value, from, at).append(replacement);
			from = at + search.length();
		}
		return result.append(value.substring(from)).toString();
	}
}

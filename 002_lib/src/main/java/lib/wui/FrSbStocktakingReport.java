/*
 * Dialog that collects the parameters for a stocktaking list and builds the StocktakingList output
 * thread from them. The constructor lays out an inventory date, a room range, an optional class
 * mark and ISBN, four optional column checkboxes and a choice between two sort keys. Each checkbox
 * is recorded together with its column name in columns. isInputAccepted checks the date and the
 * room order before handing over to the superclass. getHTMLOutputThread turns the ticked boxes
 * into matching header and name lists.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Frame;
import java.util.Vector;

import lib.common.Parameter;
import lib.report.StocktakingList;

public final class FrSbStocktakingReport extends ReportParameterDialogWithClassiSpec {
	private MustDateField invDate;
	private MustTextField fromRaum;
	private MustTextField toRaum;
	private CleartextClassification classi;
	private MustCheckBox cbUntergeordnete;
	private MustTextField isbn;
	private RadioButtonPanel sort;

	/**
	 * Pairs a column checkbox with the column name passed to the report. The header is copied from
	 * the checkbox label when the object is built, so a later change to the label is not picked
	 * up.
	 */
	class Selection {
		public MustCheckBox checkBox;
		public String columnHeader, columnName;
		public Selection (MustCheckBox checkBox, String columnName) {
			this.checkBox = checkBox;
			this.columnHeader = checkBox.getText();
			this.columnName = columnName;
		}
	}
	/**
	 * Insertion order here becomes the order of the header and name lists.
	 */
	private Vector<Selection> columns = new Vector<Selection> ();
	private MustCheckBox verlag;

	public FrSbStocktakingReport (Frame owner) {
		super (owner, Parameter.getInstance());
		setTitle (getAppResStr("Inventurliste"));
		newPanel ();
		
		invDate = createDateField (getAppResStr("Inventurdatum_vor"));
		invDate.setTodayValue();
		
		fromRaum = createTextField (getAppResStr("Von_Raum"),10);
		// Places a text between the from-room and to-room fields.
		currentAttributeList.append(" " + getAppResStr("bis") + " ");
		toRaum = createTextField (10);
		
		optional();
		addClassMarkSpec ();
		optional();
		isbn = createTextField (getAppResStr("ISBN"),16);
		optional ();

		sort = new RadioButtonPanel (new String[] {
				"T", "S" },
				new String [] {
				getAppResStr("Titel"),
				getAppResStr("Signatur")
		});
		// Key "T" is preselected.
		sort.setSelectedItem(0);
		currentAttributeList.appendTopic(getAppResStr("Waehlbare_Spalten")+":");
		columns.add(new Selection (createCheckBox(getAppResStr("Spalte"),getAppResStr("ISBN")), "ISBN"));
		columns.add(new Selection (createCheckBox(getAppResStr("Spalte"),getAppResStr("Untertitel")), "UntTitel"));
		columns.add(new Selection (createCheckBox(getAppResStr("Spalte"),getAppResStr("Band")), "Bandangabe"));
		columns.add(new Selection (createCheckBox(getAppResStr("Spalte"),getAppResStr("Nichtverfuegbarkeit")), "NichtVfNi"));
		currentAttributeList.append(getAppResStr("Sortierung"),sort);
		
		creationEnding ();
	}
	
	public void setRaum (String raum) {
		fromRaum.setText(raum);
	}

	protected boolean isInputAccepted () {
		if (! invDate.isContentValid()) {
			invDate.selectAll();
			invDate.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Formal_ungueltig"));
			return false;
		} else 
		if ((toRaum.getText().length() > 0) && (toRaum.getText().compareTo(fromRaum.getText()) < 0)) {
				toRaum.selectAll();
				toRaum.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
				return false;
		}
		return super.isInputAccepted ();
	}
	
	protected HTMLOutputThread getHTMLOutputThread () {
		// Both lists are filled in step, so the same index in each refers to the same selected
		// column.
		Vector columnHeaders = new Vector ();
		Vector columnNames = new Vector ();
		for (Selection selection : columns ) {
			if (selection.checkBox.isSelected()) {
				columnHeaders.add(selection.columnHeader);
				columnNames.add(selection.columnName);
			}
		}
		// An empty to-room is filled with the from-room, which limits the list to that single
		// room. The visible field changes as well.
		if (toRaum.getText().length() == 0) {
			toRaum.setText(fromRaum.getText());
		}
		StocktakingList list = new StocktakingList (GlobalInWui.getInstance(), invDate.getSqlDate(), fromRaum.getText(), toRaum.getText(), getClassMarkLimitation(), isbn.getText(), columnHeaders, columnNames);
		list.set(sort.getSelectedKey());
		return list;
	}
}

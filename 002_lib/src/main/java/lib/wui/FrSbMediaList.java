/*
 * Collects a signature range, an optional "captured from" date, a set of optional report columns
 * and a sort key, then hands them to a MediaList report. The constructor builds the form and
 * stores each column check box together with its database column name in a Selection.
 * isInputAccepted checks the range and the date. getHTMLOutputThread then reads the checked boxes
 * in the order they were added and turns them into parallel header and column-name vectors. The
 * MediaList it returns serves as the HTMLOutputThread that produces the report.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.util.Vector;

import lib.common.MediaList;
import lib.common.Parameter;

/**
 * A dialog for demanding and performing a list of handled medias. It gets the user choose parameters which restrict the
 * selection, eligible columns and the sort order. On execution the dialog creates the required thread for executing the
 * operation, the thread is then of class HTMLOutputThread.
 */
public final class FrSbMediaList extends ReportParameterDialogNew {

	private MustTextField fromSign, toSign;
	private MustDateField fromDate;
	private RadioButtonPanel sort;
	/**
	 * Pairs a column check box with the column name passed to the report; the header is copied
	 * from the box text once, at construction.
	 */
	class Selection {
		public MustCheckBox checkBox;
		public String columnHeader, columnName;
		
		public Selection(MustCheckBox checkBox, String columnName) {
			this.checkBox = checkBox;
			columnHeader = checkBox.getText();
			this.columnName = columnName;
		}
	}
	/**
	 * The order of the add calls below becomes the column order of the report, because
	 * getHTMLOutputThread walks this vector front to back.
	 */
	private Vector<Selection> columns = new Vector<Selection>();;
	private MustCheckBox verlag;

	/**
	 * @param frame the owner frame
	 */
	public FrSbMediaList(Frame frame) {
		super(frame, Parameter.getInstance());
		setImageIcon("hypertext16.png");
		setTitle(getAppResStr("Medienliste_allgemein"));
		newPanel();
		fromSign = createTextField(getAppResStr("Von_Signatur"), 10);
		currentAttributeList.append(" " + getAppResStr("bis") + " ");
		toSign = createTextField(10);
		// Ten 'z' characters compare above digits and ASCII letters under String.compareTo, so by
		// default the range has no upper limit for such signatures.
		toSign.setText("zzzzzzzzzz");
		
		fromDate = createDateField(getAppResStr("Erfasst_ab"));
		currentAttributeList.append("(" + getAppResStr("Optionale_Angabe") + ")");
		
		currentAttributeList.appendTopic(getAppResStr("Waehlbare_Spalten") + ":");
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Untertitel")), "UntTitel"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Band")), "Bandangabe"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Nebeneintraege")), "NebenEintr"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Herausgeber")), "Herausgeb"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Verlag")), "Verlag"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Signatur")), "Signatur"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Auflage")), "Auflage"));
				setToolTipText(getAppResStr("AuflBeispiel"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Erscheinungsjahr")), "ErschJahr"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("ISBN")), "ISBN"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Externe_Infos")), "InfoLink"));
				setToolTipText(getAppResStr("Externe_Infos_Tooltip"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Koerperschaft")), "Koerpers"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Einheitssachtitel")), "EinhSaTit"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Uebersetzt_aus")), "Uebersetzt"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Reihe")), "Reihe"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Medienart")), "MedArtKb"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Umfangsangabe")), "Umfang"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Illustration")), "Illust"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Beilagen")), "Beilagen"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Fussnote")), "Fussnote"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Altersempfehlung")), "AltEmpf"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Interessenskreise")), "InterKreis"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Statistikgruppe")), "StatGruppe"));
		columns.add(new Selection(createCheckBox(getAppResStr("Spalte"), getAppResStr("Medien-Barcode")), "MedienEtik"));
		sort = createRadioButtons(getAppResStr("Sortierung"),
			new String[] {"T", "S"},
			new String[] {getAppResStr("Titel"), getAppResStr("Signatur")});
		// Index 0 is key "T", so the list is sorted by title unless the user picks signature
		// ("S").
		sort.setSelectedItem(0);
		creationEnding();
	}

	/**
	 * Checks the signature range and the date entered by the user.
	 */
	protected boolean isInputAccepted() {
		// The comparison is lexicographic by character, not numeric. For example, from "9" to "10"
		// is rejected because "10".compareTo("9") is negative, while equal bounds are accepted.
		if (toSign.getText().compareTo(fromSign.getText()) < 0) {
			toSign.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
			return false;
		}
		// Focus goes back to the offending field and the message is kept, so the dialog stays open
		// for correction.
		if (!fromDate.isContentValid()) {
			fromDate.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Von-Datum_ungueltig"));
			return false;
		}
		return true;
	}

	/**
	 * Creates the HTMLOutputThread parametrized wit regard to the user requirements.
	 * @return The created HTMLOutputThread ready for execution.
	 */
	protected HTMLOutputThread getHTMLOutputThread() {
		// headers and names stay parallel: index i of both belongs to the same checked Selection.
		// If no box is checked, both vectors are empty.
		Vector headers = new Vector();
		Vector names = new Vector();
		for (Selection selection: columns) {
			if (selection.checkBox.isSelected()) {
				headers.add(selection.columnHeader);
				names.add(selection.columnName);
			}
		}
		MediaList list = new MediaList(GlobalInWui.getInstance(), fromSign.getText(), toSign.getText(),
			fromDate.getSqlDate(), headers, names);
		// Passes the key of the chosen radio button, "T" or "S", to the report.
		list.set(sort.getSelectedKey());
		return list;
	}

}

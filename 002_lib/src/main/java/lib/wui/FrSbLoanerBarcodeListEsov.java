/*
 * A parameter dialog prints reader lists with barcodes and can first give readers ID-card numbers
 * (the AusweisId column). The constructor builds the controls from stored parameters and shows the
 * highest IDs already in use. It then wires listeners that keep dependent controls in step.
 * isInputAccepted checks that the selection matches readers and that the planned numbers are free.
 * act writes the numbers, configures and runs LeserListeMitBarcodeEsov, and stores the choices
 * back into Parameter. doLeser runs the main queries inside synchronized blocks, while doLeser2
 * does the barcode lookups.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustLongField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoStandort;
import lib.report.LeserListeMitBarcodeEsov;

public final class FrSbLoanerBarcodeListEsov extends ParameterDialogWithStorage {
	/**
	 * Selects numbering only for readers whose AusweisId is empty, while AFFECTED_ALL overwrites
	 * existing IDs; both isInputAccepted and act branch on this key.
	 */
	public static final String AFFECTED_EMPTY = "E";
	public static final String AFFECTED_ALL = "A";

	private ItemListener auslGruItemListener;
	private MustTextField fixText;
	private HalfDataComboBox standort;
	private HalfDataComboBox auslGru;
	private ParamRadioButtonPanel sort;
	private ParamCheckBox genderSeparation;
	private MustLongField startNbr;
	private MustIntField minLength;
	private MustCheckBox generate;
	private MustCheckBox nextYear;
	private MustCheckBox withoutArchive;
	/**
	 * Index 0 to 3 matches the character position in the PRINT_LANG parameter string; the boxes
	 * are created only when Global.isEsov().
	 */
	private MustCheckBox languages[] = new MustCheckBox[4];
	private RadioButtonPanel affected;

	private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
	/**
	 * A second object so that loadByBarcode lookups do not disturb the query open on doLeser.
	 */
	private DoLeser doLeser2 = new DoLeser(GlobalInWui.getInstance());

	private MustCheckBox printInColor;
	private ParamCheckBox printCourses;
	
	public FrSbLoanerBarcodeListEsov(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		this.setTitle(getAppResStr("Leserlisten_mit_Barcode_drucken"));

		newPanel();

		fixText = createTextField(getAppResStr("Fixtext,_z.B._Schuljahr"), 40);
		fixText.setText(Parameter.getInstance().getValue(
				Parameter.PRINT_FIXTEST));
		standort = createComboBox(getAppResStr("Standort"), new DoStandort(),
				"StOrtBz");
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"),
				new DoAuslGru(), "AuslGruBz");
		sort = createRadioButtons(getAppResStr("Sortierung"), new String[] {
				"N", "V" }, new String[] { getAppResStr("Nachname"),
				getAppResStr("Vorname") }, Parameter.LOANER_BARCODE_LIST_SORT);
		genderSeparation = createCheckBox(getAppResStr("Geschlecht"),
				Parameter.LOANER_BARCODE_SEPARATE_GENDER,
				getAppResStr("separat_listen"));

		generate = createCheckBox(getAppResStr("Barcode"),
				getAppResStr("Ausweis-Nummern_zuweisen"));
		generate.setSelected(Parameter.getInstance().getValueAsBoolean(
				Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING));
		generate.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				generateDependencies();
			}
		});
		affected = new RadioButtonPanel(new String[] { AFFECTED_EMPTY,
				AFFECTED_ALL }, new String[] {
				getAppResStr("falls_nicht_vorhanden"),
				getAppResStr("vorhandene_ueberschreiben") });
		currentAttributeList.append(affected);
		startNbr = createLongField(getAppResStr("Beginn_mit_Nummer"));
		minLength = createIntField(getAppResStr("Mindest-Laenge"));
		minLength.setToolTipText(getAppResStr("Veranlasst_fuehrende_Nullen_bis_zur_angegeben_Laenge"));
		minLength.setIntValue(6);
		minLength.setMaxValue(20);

		// The start number continues after the last stored number, e.g. a stored 1041 gives a
		// start of 1042.
		long lastBarcodeNbr = Parameter.getInstance().getValueAsInt(
				Parameter.ID_CARD_LAST_NUMBER);
		startNbr.setLongValue(lastBarcodeNbr + 1);
		minLength.setIntValue(Parameter.getInstance().getValueAsInt(
				Parameter.ID_CARD_LENGTH));

		/* Ermittelte hoechsten Leser-Ausweis Nummern */
		int i = -1;
		String highNbr = "";
		int lastLength = 0;
		synchronized (doLeser) {
			// Reads IDs in descending order, at most 10 rows because ++i is checked after each
			// nextRow. An ID is added only when its length differs from the previous row's, so
			// each run of equal-length IDs contributes its first value. Empty IDs are skipped but
			// still reset lastLength.
			doLeser.select("AusweisId", (String) null, "AusweisId desc");

			while (doLeser.nextRow() && (++i) < 10) {
				String ausweisId = doLeser.getText("AusweisId");
				if ((ausweisId.length() > 0)
						&& (ausweisId.length() != lastLength)) {
					if (highNbr.length() > 0) {
						highNbr += ", ";
					}
					highNbr += ausweisId;
				}
				lastLength = ausweisId.length();
			}
			if (highNbr.length() > 0) {
				setMessageToKeep(highNbr
						+ " = "
						+ getAppResStr("bereits_vergebener_hoher_Wert_fuer_Leser-Ausweise"));
			}
			doLeser.closeQuery();
		}

		// These controls exist only in this mode and stay null otherwise; generateDependencies and
		// act touch them only under the same check.
		if (Global.isEsov()) {
			nextYear = createCheckBox(getAppResStr("Vorschau"),
					Parameter.PREVIEW_NEXT_SCHOOL_YEAR,
					getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
			nextYear.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					generateDependencies();
				}
			});

			withoutArchive = createCheckBox(getAppResStr("Archiv"),
					Parameter.EXCLUDE_ARCHIVE_GROUPS,
					getAppResStr("ArchivAusleihgruppen_ausschliessen"));
			withoutArchive.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					generateDependencies();

				}
			});

			// Kept in a field so that refreshAuslGrupp can detach and reattach exactly this
			// listener.
			auslGruItemListener = new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					generateDependencies();
				}
			};
			auslGru.addItemListener(auslGruItemListener);

			/* Standort --> Ausleihgruppe */
			standort.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					refreshAuslGrupp();
				}
			});

			printInColor = createCheckBox(getAppResStr("Farbe"),
					Parameter.PRINT_COLOR,
					getAppResStr("Details_in_Farbe_drucken"));

			// charAt needs PRINT_LANG to have at least four characters; a '1' at a position
			// preselects that language.
			for (int sprachId = 0; sprachId < 4; sprachId++) {
				String sprachWahl = Parameter.getInstance().getValue(
						Parameter.PRINT_LANG);

				languages[sprachId] = createCheckBox(
						getAppResStr(Integer.toString(sprachId + 1)
								+ "._Fremdsprache"), getAppResStr("Drucken"));

				languages[sprachId].setSelected(sprachWahl.charAt(sprachId) == '1');
			}

			printCourses = createCheckBox(getAppResStr("Kurse"),
					Parameter.PRINT_COURSES, getAppResStr("Drucken"));
		}

		// Sets the initial enabled states once every control exists.
		generateDependencies();

		creationEnding();
	}

	private void refreshAuslGrupp() {
		// Detached while the group list reloads, so the refill does not run generateDependencies
		// on intermediate selections.
		auslGru.removeItemListener(auslGruItemListener);

		// A special choice means a concrete location is selected, so the groups are limited to its
		// StOrtNi; otherwise the filter is cleared.
		if (standort.isSpecialChoice()) {
			auslGru.setFilterCondition("StOrtNi = "
					+ standort.getSelectedIdentifier().getIntIdentifier());
		} else {
			auslGru.setFilterCondition("");
		}

		auslGru.dataChangePerformed(new DataChangedEvent("AuslGrupp",
				32, 128,
				this.getClass(), null));

		auslGru.resetEditBeginValue();
		auslGru.addItemListener(auslGruItemListener);
	}

	private void generateDependencies() {
		// The numbering controls are only editable while ID generation is ticked.
		affected.setEnabled(generate.isSelected());
		startNbr.setEnabled(generate.isSelected());
		minLength.setEnabled(generate.isSelected());
		if (Global.isEsov()) {
			// Choosing next year replaces the whole fixed text with the phrase, unless the text
			// already contains it.
			if (nextYear.isSelected()
					&& !fixText.getText().contains(
							getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"))) {
				fixText.setText(getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
			}

			// A specific group makes the archive exclusion meaningless, so it is cleared and
			// disabled.
			if (auslGru.isSpecialChoice()) {
				withoutArchive.setSelected(false);
			}

			withoutArchive.setEnabled(!auslGru.isSpecialChoice());
		}
	}

	@Override
	protected boolean isInputAccepted() {
		String dupl = "";
		long nbr = startNbr.getLongValue();

		synchronized (doLeser) {
			doLeser.select("*", getWhereCondition());
			// Rejects the input when no reader matches the group filter.
			if (!doLeser.nextRow()) {
				doLeser.closeQuery();
				setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
				return false;
			}
			doLeser.closeQuery();
		}

		// Replays the numbering for readers without an ID and checks each candidate against
		// existing barcodes. For example, start 1042, length 6 and three readers give 001042,
		// 001043 and 001044; if 001043 exists, the message reads "Doppelt: 001043". The check is
		// done only for the AFFECTED_EMPTY choice.
		if (generate.isSelected() && AFFECTED_EMPTY.equals(affected.getSelectedKey())) {
			WhereCondition wc = getWhereCondition();
			wc.append("AusweisId = ''");

			synchronized (doLeser) {
				doLeser.select("*", wc, "Nachname, Vorname");
				while (doLeser.nextRow()) {
					if (doLeser2.loadByBarcode(getIdText(nbr))) {
						if (dupl.length() > 0) {
							dupl += ", ";
						}
						dupl += getIdText(nbr);
					}
					nbr++;
				}

				doLeser.closeQuery();
			}
		}
		if (dupl.length() > 0) {
			setMessageToKeep(getAppResStr("Doppelt") + ": " + dupl);
			return false;
		}

		return true;
	}

	@Override
	protected void act() {
		// Starting one below lets the pre-increment hand out the start number first; afterwards
		// the counter holds the last assigned number, or start minus 1 if none was assigned.
		long idCounter = startNbr.getLongValue() - 1;

		if (generate.isSelected()) {
			doLeser.setSilentUpdate(true);
			WhereCondition wc = getWhereCondition();
			if (AFFECTED_EMPTY.equals(affected.getSelectedKey())) {
				wc.append("AusweisId = ''");
			}
			synchronized (doLeser) {
				doLeser.select("AusweisId", wc, "LeserNi");
				while (doLeser.nextRow()) {
					// With AFFECTED_EMPTY the condition already limits rows to empty IDs, and this
					// test repeats that rule per row.
					if (AFFECTED_ALL.equals(affected.getSelectedKey())
							|| (doLeser.getText("AusweisId").length() == 0)) {
						doLeser.setText("AusweisId", getIdText(++idCounter));
						doLeser.save();
					}
				}
				doLeser.closeQuery();
			}
		}

		LeserListeMitBarcodeEsov print = new LeserListeMitBarcodeEsov();
		print.setFixtext(fixText.getText());
		print.setSortVariant(sort.getSelectedKey());
		print.setGenderSeparation(genderSeparation.isSelected());

		if (standort.isSpecialChoice()) {
			print.setStOrtNi(standort.getSelectedIdentifier().getIntIdentifier());
		}

		if (auslGru.isSpecialChoice()) {
			print.setAuslGruNi(auslGru.getSelectedIdentifier().getIntIdentifier());
		}

		if (Global.isEsov()) {
			print.setWithoutArchive(withoutArchive.isSelected());
			print.setNextYear(nextYear.isSelected());
			print.SetInColor(printInColor.isSelected());
			print.SetCourses(printCourses.isSelected());

			// Fills the array for the report and builds the string saved back, e.g. first and
			// third ticked gives "1010".
			Boolean[] printLanguages = new Boolean[4];
			String sprachWahl = "";

			for (int sprachId = 0; sprachId < 4; sprachId++) {
				printLanguages[sprachId] = languages[sprachId].isSelected();
				sprachWahl += languages[sprachId].isSelected() ? "1" : "0";
			}

			Parameter.getInstance().set(Parameter.PRINT_LANG, sprachWahl);

			print.SetLanguages(printLanguages);
		}

		// The printer is looked up per report class from the user's print settings.
		print.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(print.getClass()));
		print.print(getAppResStr("Leserlisten_mit_Barcode_drucken"));

		// Settings are stored after printing; the length and last number are stored only when
		// numbers were generated.
		Parameter.getInstance().set(Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING,
				generate.isSelected());
		if (generate.isSelected()) {
			Parameter.getInstance().set(Parameter.ID_CARD_LENGTH,
					minLength.getIntValue());
			Parameter.getInstance().set(Parameter.ID_CARD_LAST_NUMBER,
					idCounter);
		}

		Parameter.getInstance().set(Parameter.PRINT_FIXTEST,
				fixText.getText());

		super.act();
	}

	private WhereCondition getWhereCondition() {
		// Only the group selection enters the condition; without a specific group it matches all
		// readers.
		WhereCondition whereCondition = new WhereCondition(doLeser);

		if (auslGru.isSpecialChoice()) {
			whereCondition.append("AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier());
		}

		return whereCondition;
	}

	/**
	 * Left-pads with zeros up to the minimum length, e.g. 42 with length 6 becomes "000042";
	 * longer numbers stay unchanged.
	 */
	private String getIdText(long longValue) {
		String text = Long.toString(longValue);

		while (text.length() < minLength.getIntValue()) {
			text = "0" + text;
		}

		return text;
	}

}

/*
 * Shows the books to hand out to the reader identified in the session resources, grouped into
 * lists of similar books, each with a loan status. The inlay calls present with the reader's
 * identifier when the identified reader changes, when the preview checkbox is toggled, and when
 * Ausleihe, AuslK or Kauf data changes on the current thread while the inlay is active. present()
 * fills the header rows, then sums per group the on-loan percentages of unblocked catalog entries
 * and colours the row. In invoice or cloud mode, a group with nothing on loan and nothing bought
 * gets radio buttons whose decision is saved at once. destroy() removes the listeners and frees
 * the data objects.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.ComponentModifiedEvent;
import de.lorvatra.wuic.DataPresentationForInlay;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DataRadioButtons;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustLabel;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.stream.Collectors;

import lib.common.ApplConst;
import lib.common.DataManager;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoKauf;
import lib.data.DoLeser;
import lib.data.DoLeserBuchInfo;
import lib.data.DoLizenz;
import lib.data.DoMedien;

public class UserBooksInlay extends DataPresentationInlay {
	private DesktopExtendedSessionResources esr;
	private DoLeser doLeser;
	private DoAuslGru doAuslGru;
	private DoMedien doMedien;

	/**
	 * Radio buttons bound to one DoLeserBuchInfo row keyed by reader and catalog number, saved to
	 * the database on every modification.
	 */
	class ImmediateSaveTextCheck extends DataRadioButtons {
		private DoLeserBuchInfo doLeserBuchInfo;
		private int leserNi;
		private int katalogNi;

		public ImmediateSaveTextCheck(DoLeserBuchInfo doLeserBuchInfo, int leserNi, int katalogNi, String columnName, KeyValuePair[] content) {
			super(doLeserBuchInfo, columnName, content);
			this.doLeserBuchInfo = doLeserBuchInfo;
			this.leserNi = leserNi;
			this.katalogNi = katalogNi;

			// When no row exists for the pair, a new row with both keys is started, so the first
			// save creates it; loadValue then shows whatever the loaded or new row holds.
			if (! doLeserBuchInfo.load(leserNi, katalogNi)) {
				// DoLeserBuchInfo neu anlegen
				doLeserBuchInfo.newRow();
				doLeserBuchInfo.setInt(A.LESER_NI, leserNi);
				doLeserBuchInfo.setInt(A.KATALOG_NI, katalogNi);
			}
			loadValue();

			// Order matters: saveValue copies the selection into the data object, save persists
			// it, and load re-reads the stored row.
			addComponentModificationListener(new ComponentModificationListener() {
				public void componentModified(ComponentModifiedEvent e) {
					saveValue();
					doLeserBuchInfo.save();
					doLeserBuchInfo.load();
				}
			});
		}

	}

	private DoAusl doAusl = new DoAusl();
	private DoAuslK doAuslK = new DoAuslK();
	private DoLizenz doLizenz = new DoLizenz();
	private DoKauf doKauf = new DoKauf();
	private DoKata doKata = new DoKata();
	/**
	 * Both listeners are kept in fields only so destroy() can unregister them.
	 */
	private DataSelectionListener currentReaderSelectionListener;
	private DataChangeListener lendChangeListener;

	private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int currentYear = new DateString().getYearAsInt();
	private MustCheckBox preview;
	private MustLabel nextClassLevel;

	/**
	 * Green marks complete groups; the amber partlyOkColor marks groups only partly on loan.
	 */
	private Color okColor = new Color(0, 150, 0);
	private Color partlyOkColor = new Color(160, 130, 0);

	/**
	 * Set by reactivate() and cleared by deactivate(); the change listener refreshes only while it
	 * is true.
	 */
	private boolean active;

	public UserBooksInlay(Owner owner, DesktopExtendedSessionResources esr) {
		super(owner);
		this.esr = esr;
		doLeser = new DoLeser();
		doAuslGru = new DoAuslGru();
		doMedien = new DoMedien();

		// Listener auf aktuelle Person
		esr.getIdentifiedReader().addDataSelectionListener(currentReaderSelectionListener = new DataSelectionListener() {
			@Override
			public void DataSelectionPerformed(DataSelectionEvent e) {
				present(esr.getIdentifiedReader().getIdentifier());
			}
		});

		// Starts from the stored PREVIEW_NEXT_SCHOOL_YEAR parameter; each toggle writes the
		// parameter back and re-presents so the list follows the new state.
		preview = new MustCheckBox(getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
		preview.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR));
		preview.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				Parameter.getInstance().set(Parameter.PREVIEW_NEXT_SCHOOL_YEAR, preview.isSelected());
				present(esr.getIdentifiedReader().getIdentifier());
			}
		});
		// Filled in present() with the class level from the book list, or emptied when preview is
		// off.
		nextClassLevel = new MustLabel();

		// erstmaliges laden
		setMainDataObject(doLeser);
		if (esr.getIdentifiedReader().getIdentifier() != null) {
			present(esr.getIdentifiedReader().getIdentifier());
		}

        // Listener auf Aenderungen an Ausleihe, AuslK und Kauf
        doAusl.addDataChangeListener(lendChangeListener = new DataChangeListener() {
            @Override
			public void dataChangePerformed(DataChangedEvent e) {
                if ((e.getEntityName().equals("Ausleihe") || e.getEntityName().equals("AuslK") || e.getEntityName().equals("Kauf"))
                		&& e.getThread().equals(Thread.currentThread()) && active) {
                    present(esr.getIdentifiedReader().getIdentifier());
                }
            }
        });
	}

	@Override
	protected void initCalledByDataPresentationInlay() {
	}

	@Override
	protected boolean okButtonToDisplay() {
		// The cast to Object keeps the instanceof check compilable whatever getFrame's declared
		// type is.
		return (Object) getFrame() instanceof DataPresentationForInlay;
	}

	@Override
	public boolean reactivate() {
		active = true;
		return true;
	}

	@Override
	public boolean deactivate() {
		active = false;
		return true;
	}

	@Override
	public void present() {
		String title = getAppResStr("Auszuhaendigende_Buecher_fuer") + " " + doLeser.getTitledFullName();
		String auslGruBz = doAuslGru.getAuslGruBz(doLeser);
		// The lending group is added to the title only when non-empty.
		if (! "".equals(auslGruBz)) {
			title += ", " + auslGruBz;
		}
		setTitle(title);

        append(getAppResStr("Name"), doLeser.getTitledFullName());

		if (auslGruBz != null) {
			append(getAppResStr("Ausleihgruppe"), auslGruBz);
		}

		// The class-level row, with the preview checkbox and next-level label, appears only for
		// readers with a class level.
		String jahrgang = doLeser.getKlassenstufe();
		if (jahrgang.length() > 0) {
			append(getAppResStr("Jahrgang"), jahrgang);
			if (preview != null) {
				currentAttributeList.append(getAppResStr("Vorschau"), preview);
				currentAttributeList.append(nextClassLevel);
			}
		}

		String zweigId = doLeser.getText("ZweigId");
		if (zweigId.length() > 0) {
			append(getAppResStr("Zweig"), ApplConst.getDescription(ApplConst.ZWEIGE, zweigId));
		}

		// A blank line separates reader data from the media list; in invoice or cloud mode the
		// heading row also labels the second column.
		currentAttributeList.appendInfoLine("");
		if (Global.isInvoiceModuleOrCloud()) {
			currentAttributeList.append(getAppResStr("Medien"), getAppResStr("Bezug"));
		} else {
			currentAttributeList.appendInfoLine(getAppResStr("Medien") + ":");
		}

		// The preview state is passed along, and the list's classLevel is shown only while preview
		// is selected.
		DataManager.UserBookList ubl = GlobalInWui.getInstance().getUserBookList(doLeser.getIdentifyValueInt(), preview.isSelected());
		if (preview.isSelected() && ubl.classLevel != null) {
			nextClassLevel.setText("(" + ubl.classLevel + ")");
		} else {
			nextClassLevel.setText("");
		}
		// For each group, on-loan percentages are summed over entries whose catalog has SperrKatNi
		// 0; blocked entries are neither counted nor labelled. With BuchSatz 2 and one copy each
		// of two entries on loan, 50 + 50 gives 100.
		for (DataManager.UserBookList.SimilarBookList sb : ubl.getSimilarBooklists()) {
			int cumulOnLoan = 0;
			Vector<String> rakurzItems = new Vector<String>();
			Boolean oneSold = false;
			String decision = null;
			for (DataManager.UserBookList.Book book : sb) {
				doKata.load(book.getKatalogNi());
				if (doKata.getInt("SperrKatNi") == 0) {
					int onLoan = onLoanPercent(book.getKatalogNi());
					if (isSold(book.getKatalogNi())) {
						oneSold = true;
					}
					rakurzItems.add(book.getRakKurz());
					cumulOnLoan += onLoan;
				}
			}
			// The RakKurz labels of the counted entries, joined with ", ", become the row label.
			String cumulRaKurz = rakurzItems.stream().collect(Collectors.joining(", "));
			if (Global.isInvoiceModuleOrCloud()) {
				// Exactly 100 or any bought entry shows "OK"; a sum above zero otherwise shows its
				// percentage, such as 200 for two complete entries; zero shows the decision
				// buttons.
				if (cumulOnLoan != 100 && (! oneSold)) {
					if (cumulOnLoan > 0) {
						currentAttributeList.append(cumulRaKurz, getPercentHint(cumulOnLoan));
					} else {
						// The decision is stored against the group's first entry, and its key is
						// kept to colour the row.
						DataManager.UserBookList.Book book = sb.firstElement();
						ImmediateSaveTextCheck dec = new ImmediateSaveTextCheck(new DoLeserBuchInfo(), ubl.getLeserNi(), book.getKatalogNi(), "EntscheiKL", ApplConst.DECISION);
						decision = dec.getSelectedItemKey();
						currentAttributeList.append(cumulRaKurz, dec);
					}
				} else {
					currentAttributeList.append(cumulRaKurz, "OK");
				}
			} else {
				currentAttributeList.append(cumulRaKurz, getPercentHint(cumulOnLoan));
			}
			// Green when the sum reaches 100 or the decision is EIGENINITIATIVE, amber for 1 to
			// 99, no colour otherwise. A bought entry always scores 100 in onLoanPercent, so it
			// turns the row green.
			if (cumulOnLoan >= 100 || ApplConst.DECISION_EIGENINITIATIVE.getKey().equals(decision)) {
				currentAttributeList.setRowColor(okColor);
			} else if (cumulOnLoan > 0 && cumulOnLoan < 100) {
				currentAttributeList.setRowColor(partlyOkColor);
			}
		}

        // Rows were appended directly, so the layout is redone and repainted.
        revalidate();
		repaint();
	}

	/**
	 * Turns a percentage into cell text: 0 gives "", 100 gives "OK", 50 gives "50%".
	 */
	private String getPercentHint(int onLoan) {
		if (onLoan == 0) {
			return "";
		}
		if (onLoan == 100) {
			return "OK";
		}
		return onLoan + "%";
	}

	/**
	 * Counts the copies of the catalog entry this reader has on loan and scales by the reader's
	 * BuchSatz with integer division: 1 of 3 gives 33. A matching AuslK, Lizenz or Kauf row raises
	 * a result below 100 to 100; a result above 100 stays.
	 */
	private int onLoanPercent(int katalogNi) {
		int result = 0;
		int amount = Global.getInstance().getDataManager().countOnLoan(katalogNi, doLeser.getIdentifyValueInt());

		int buchSatz = doLeser.getInt("BuchSatz");
		// BuchSatz 0 counts as 1, which avoids division by zero; one copy then gives 100.
		if (buchSatz == 0) {
			// buchSatz 0 als 1 interpretieren
			buchSatz = 1;
		}
		result = amount * 100 / buchSatz;

		// in AuslK gespeichert?
		if (result < 100 && doAuslK.load(doLeser.getIdentifyValueInt(), katalogNi)) {
			result = 100;
		}
		// in Lizenz gespeichert?
		if (result < 100 && doLizenz.load(doLeser.getIdentifyValueInt(), katalogNi)) {
			result = 100;
		}
		// ueber Kauf ausgeliehen
		if (result < 100 && doKauf.load(doLeser.getIdentifyValueInt(), katalogNi)) {
			result = 100;
		}

		return result;
	}

	/**
	 * True when a Kauf row exists for this reader and catalog number; it reloads the shared
	 * doKauf.
	 */
	private boolean isSold(int katalogNi) {
		boolean result = false;

		// ueber Kauf ausgeliehen
		if (doKauf.load(doLeser.getIdentifyValueInt(), katalogNi)) {
			result = true;
		}

		return result;
	}

	@Override
	public void destroy() {
		// Listeners are removed before the superclass teardown, so no refresh reaches a destroyed
		// inlay.
		esr.getIdentifiedReader().removeDataSelectionListener(currentReaderSelectionListener);
		doAusl.removeDataChangeListener(lendChangeListener);
		lendChangeListener = null;
		super.destroy();
		if (doAusl != null) {
			doAusl.free();
		}
		if (doMedien != null) {
			doMedien.free();
		}
	}
}

/*
 * Captures newspaper and magazine issues by ISSN: each accepted entry saves a new catalog record
 * and one medium carrying the scanned barcode, then puts a summary row at the top of the list.
 * isInputAccepted validates the ISSN, loads the newest catalog record with that ISSN into doKata
 * and sets found, and fills in an issue number when none was typed. listButtonAction relies on
 * that state, so it must run only right after isInputAccepted has returned true. With found it
 * copies the loaded record; without it, it fetches catalog data for the ISSN, or falls back to a
 * title of "?".
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustDate;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Date;
import java.util.Vector;

import lib.common.CatalogDataFetchThread;
import lib.common.Global;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.report.IssnListeMitBarcode;

/**
 * Implements the search list entry inlay for the newspaper admission part
 * 
 */
public class NewspaperAdmissionSearchListInlay extends KataSearchListInlayStd {

	/**
	 * Newest catalog record for the entered ISSN, loaded by isInputAccepted and reloaded after
	 * each save so that getRowObjects shows the stored values.
	 */
	private DoKata doKata;
	/**
	 * Record built and saved on each accepted entry, kept apart from doKata so that the loaded
	 * data stays available as the copy source.
	 */
	private DoKata doKataForSaving;
	private DoMedien doMedien;

	private MustDateField zugangsDat;
	private MustTextField raum;
	private MustCheckBox hoch;
	private MustTextField iSSN;
	private MustTextField heft;
	private MustTextField thema;
	private MustTextField medienEtik;

	/**
	 * Set by isInputAccepted when a catalog record with the entered ISSN exists, and read by
	 * listButtonAction to choose between copying that record and fetching catalog data.
	 */
	private boolean found;
	
	/**
	 * Upper bound passed to addIndexedRowInFirstLine for the rows kept in the list.
	 */
	protected int maxRows = 15;

	public NewspaperAdmissionSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
		doMedien = new DoMedien();
		doKata = new DoKata();
		doKataForSaving = new DoKata();
	}

	protected void initCalledByColumnDataListArea() {
		setTitle(getAppResStr("ISSN_und_neues_Heft_miteinander_verknuepfen") + ":");

		// The five widths line up with the five headers from getColumnNames and the five values
		// from getRowObjects.
		Vector columnwidths = new Vector();
		columnwidths.add(Integer.valueOf(50));
		columnwidths.add(Integer.valueOf(50));
		columnwidths.add(Integer.valueOf(100));
		columnwidths.add(Integer.valueOf(30));
		columnwidths.add(Integer.valueOf(30));
		setPreferredColumnWidth(columnwidths);

		panelSelectButtons.remove(buttonNew);

		newPanel();
		buttonList.setText(getAppResStr("Uebergeben"));

		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);

		// optional() appends its label right after the field created before it, so each call marks
		// only that field.
		this.zugangsDat = createDateField(getAppResStr("Zugangsdatum"));
		optional();
		zugangsDat.setTodayValue();

		this.raum = createTextField(getAppResStr("Raum"), 30);
		optional();
		
		this.hoch = createCheckBox(getAppResStr("Hochzaehlung"), getAppResStr("Hefte_auch_hochzaehlen_bei_mehreren_Heften_einer_Zeitschrift_an_einem_Tag")); 

		currentAttributeList.addSeparator();
		iSSN = createTextField(getAppResStr("ISSN"), A.ISSN.getLength());
		iSSN.setRequired(true);
		
		MustButton button = createButton("Print24.gif", getAppResStr("Barcodes_drucken"), getAppResStr("Barcodes_drucken"));
		currentAttributeList.append(button); 
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				new IssnListeMitBarcode().print();
			}
		});
		
		this.heft = createTextField(getAppResStr("Einzelheft"), 20);
		heft.setToolTipText(getAppResStr("z._B._2000/05"));
		this.thema = createTextField(getAppResStr("Thema"), 60);
		optional();
		
		this.medienEtik = createTextField(getAppResStr("Medien-Barcode"), 20);
		medienEtik.setRequired(true);
		

		// The relabelled list button is the form's submit control; pressing it runs
		// listButtonAction.
		currentAttributeList.append("", buttonList);

		panelTop.remove(panelSelectButtons);

		createBREButton();

		iSSN.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			// Example: "12345678" becomes "1234-5678"; text of any other length, or text that
			// already has a hyphen, is left as it is.
			public void focusLost(FocusEvent arg0) {
				// insert the hyphen into an 8 digit ISSN
				if (iSSN.getText().length() == 8
						&& iSSN.getText().indexOf("-") == -1)
					iSSN.setText(iSSN.getText().substring(0, 4) + "-"
							+ iSSN.getText().substring(4));
			}
		});
		
		// Deferred so the focus request runs once the current event handling has finished, after
		// the inlay is built.
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				iSSN.requestFocusInWindow();
			}

		});
		
	}

	private void optional() {
		currentAttributeList.append("("+getAppResStr("Optionale_Angabe")+")");	
	}

	protected void setFieldFocus() {
		if (Global.getInstance().isIsbnValid(iSSN.getText()))
			medienEtik.requestFocusInWindow();
		else {
			iSSN.requestFocusInWindow();
			if (iSSN.getText().length() > 0)
				iSSN.setCaretPosition(iSSN.getText().length());
		}
	}

	protected String[] getColumnNames() {
		Vector columnNames = new Vector();
		columnNames.add(getAppResStr("ISSN"));
		columnNames.add(getAppResStr("Medien-Barcode"));
		columnNames.add(getAppResStr("Titel"));
		columnNames.add(getAppResStr("Einzelheft"));
		columnNames.add(getAppResStr("Thema"));
		return (String[]) columnNames.toArray(new String[columnNames.size()]);
	}

	public void run() {
	}

	protected DataObject createListDataObjects(
			DataObjectConstructionDetails details) {
		return null;
	}

	public String getSelectionFields() {
		return null;
	}

	public String getWhereCondition() {
		return null;
	}

	public String getOrderByFields() {
		return null;
	}

	/**
	 * The order must match getColumnNames: ISSN, barcode, title line, issue, topic.
	 */
	public Object[] getRowObjects() {
		return new Object[] {
				doKata.getText("ISSN"),
				doMedien.getText("MedienEtik"),
				doKata.getRAKline1(),
				doKata.getText("Heft"),
				doKata.getText("ThemaZH") 
		};
	}

	protected void listButtonAction() {
		if (isInputAccepted()) {
			// With found, moveCorr copies the matching columns of the newest record, and the copy
			// then gets its own identifier and a capture date of now. That date is what the
			// same-day check in isInputAccepted compares against on the next entry.
			synchronized (doKataForSaving) {
				doKataForSaving.newRow();

				if (found) {
					DataUtil.moveCorr(doKata, doKataForSaving);
					doKataForSaving.allocateNewIdentifier();
					doKataForSaving.setDate(A.ERFASS_DAT, new Date(
							System.currentTimeMillis()));
				} else {
					doKataForSaving.newRowWithNextIdentifierAllocation();
					CatalogDataFetchThread catalogDataFetchThread = new CatalogDataFetchThread(
							GlobalInWui.getInstance());
					catalogDataFetchThread.setISSN(iSSN.getText());
					// run() is called directly, so the catalog lookup finishes on the calling
					// thread before getCatalogData is read.
					catalogDataFetchThread.run();
					if (catalogDataFetchThread.getCatalogData() != null) {
						doKataForSaving.set(catalogDataFetchThread
								.getCatalogData());
					} else {
						doKataForSaving.setText("Titel", "?");
					}
				}
			}
			// Index 1 is the same media type that getSelectedMedart returns.
			doKataForSaving.setText("MedArtKb",
					DoMedArt.StaticShortDescriptions[1]);
			doKataForSaving.setText(A.ISSN, iSSN.getText());
			doKataForSaving.setText("Heft", heft.getText());
			doKataForSaving.setText("ThemaZH", thema.getText());
			doKataForSaving.save();
			// Reloading by the new identifier makes getIdentifyValueInt below return the key of
			// the record just saved.
			doKata.load(doKataForSaving.getIdentifier());

			synchronized (doMedien) {
				doMedien.newRowWithNextIdentifierAllocation();
				// Links the medium to the new catalog record; the purchase date comes from the
				// access date field, which defaults to today.
				doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt()); 
				doMedien.setText("MedienEtik", medienEtik.getText());
				doMedien.setDate("KaufDat", zugangsDat.getSqlDate()); 
				doMedien.setText("RaumBez", raum.getText());
				doMedien.save(); 
				doMedien.load();
			}

			selectTableModel.addIndexedRowInFirstLine(getRowObjects(), doKata
					.getIdentifier(), maxRows);
			selectTable.ensureIndexIsVisible(0);
			repaintSelectTable();
			// Only the ISSN, issue, topic and barcode are cleared; the access date, room and
			// count-up box keep their values for the next entry.
			iSSN.setText("");
			heft.setText("");
			thema.setText("");
			medienEtik.setText("");
			Global.getInstance().playGoodNbr();
			iSSN.requestFocusInWindow();
		}
	}

	/**
	 * The checks run in a fixed order: ISSN present, ISSN formally valid, newest matching record
	 * looked up, issue number filled, barcode present, barcode not yet used, then the inherited
	 * checks. Each failure except the silent focus move plays the error sound and keeps a message
	 * on the offending field.
	 */
	protected boolean isInputAccepted() {
		if (iSSN.getText().length() == 0) {
			Global.getInstance().playBadNbr();
			setMessageToKeep(getAppResStr("ISSN_muss_eingegeben_werden"), iSSN);
			return false;
		}
		if (!Global.getInstance().isIssnValid(iSSN.getText())) {
			Global.getInstance().playBadNbr();
			setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"), iSSN);
			return false;
		}
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKata);
		wc.append(A.ISSN, iSSN.getText());
		// Sorting by KatalogNi descending means the single nextRow call reads the newest record
		// with this ISSN.
		doKata.select(wc, "KatalogNi desc");
		found = doKata.nextRow();
		doKata.closeQuery();

		// A typed issue number is kept as it is; only an empty field is filled automatically.
		if ("".equals(heft.getText())) {
			synchronized (doKata) {
				DateString dateString = new DateString(new Date(System
						.currentTimeMillis()));
				String today = dateString.getYearAsString();
				if (found) {
					// With the count-up box cleared and the newest record captured today, its
					// issue is reused, so several copies of one issue on one day get the same
					// number.
					if (!hoch.isSelected() && MustDate.isEqualDayRegardlessTime(doKata.getDate(A.ERFASS_DAT),
							new Date(System.currentTimeMillis()))) {
						heft.setText(doKata.getText("Heft"));
					} else {
						String oldText = doKata.getText("Heft");
						if (oldText.startsWith(today)) {
							int slashPos = oldText.indexOf("/");
							// The year prefix must take at least four characters before the slash.
							// Example: a stored "YYYY/05" keeps "YYYY/" and passes "05" to
							// increaseDigits. With nothing after the slash, the field stays empty.
							if (slashPos > 3) {
								String incrString = oldText.substring(
										slashPos + 1, oldText.length());
								if (!"".equals(incrString))
									heft.setText(oldText.substring(0,
											slashPos + 1)
											+ StringFunctions
													.increaseDigits(incrString));
							}
						} else {
							// A stored issue from another year, or no stored record at all, starts
							// the numbering at today's year plus "/01".
							heft.setText(today + "/01"); 
						}
					}
				} else {
					heft.setText(today + "/01"); 
				}
			}
		}

		if (medienEtik.getText().length() == 0) {
			// While the ISSN field still has focus, an empty barcode only moves the cursor on to
			// the barcode field, with no message or sound.
			if (iSSN.hasFocus()) {
				medienEtik.requestFocusInWindow(); 
				return false;
			}
			Global.getInstance().playBadNbr();
			setMessageToKeep(getAppResStr("Medien-Barcode_muss_eingegeben_werden"), medienEtik);
			return false;
		}

		// A barcode that already belongs to a medium is rejected, so no barcode is stored twice.
		if (doMedien.loadByBarcode(medienEtik.getText())) {
			Global.getInstance().playBadNbr();
			setMessageToKeep(getAppResStr("Medien-Barcode_schon_vorhanden"), medienEtik);
			return false;
		}
		return super.isInputAccepted();
	}

	protected boolean isModificationAllowed() {
		// This is a string comparison, not a numeric one: a group id of "3" or "5" is allowed and
		// "6" is refused.
		return GlobalInWui.getInstance().getCurrentUser()
				.getGroupId().compareTo("5") <= 0;
	}

	protected String getSelectedMedart() {
		return DoMedArt.StaticShortDescriptions[1];
	}

	protected void requestListingFocus() {
	}

}

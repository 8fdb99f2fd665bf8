/*
 * Lists media whose inventory date lies before a chosen cutoff and deletes the rows the user
 * ticks. The form fields feed getBasicWhereCondition. The list button runs that condition through
 * refreshTable, which fills the table with one row per medium and adds a remark explaining why the
 * medium cannot or should not be deleted. act then walks the ticked rows. For each one it can
 * remove an open loan, deletes the medium, can remove the catalog record once no medium of it
 * remains, and always writes a deletion remark through DoMedienAbg.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.HintContainer;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.ClassMarkLimitation;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoKataMedia;
import lib.data.DoKlarSyst;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;
import lib.data.DoNichtVf;
import lib.data.KataWhereCondition;

public class FrSbDeleteMediaWithOldInventoryDate extends CatalogActionDialog {
	private DoKataMedia doKataMedia;
	private DoMedien doMedien;
	private DoNichtVf doNichtVf;
	private DoAusl doAusl;
	private DoMedienAbg doMedienAbg;

	private MustDateField invDate;
	private MustTextField fromRaum;
	private MustTextField toRaum;
	private MustTextField isbn;
	/**
	 * Read once per dialog. The value "K" selects a classification-group filter and any other
	 * value selects a signature range. addClassMarkSpec and getClassMarkLimitation both branch on
	 * it, so the fields of the other branch stay null.
	 */
	private String systemidConcept = Parameter.getInstance().getValue(
			Parameter.SYSTEMID_CONCEPT);
	private MustTextField fromSign;
	private MustTextField toSign;

	private CleartextClassification classi;
	private MustCheckBox cbUntergeordnete;

	private MustCheckBox onLoanAsWell;
	private MustCheckBox dunnedAsWell;

	private MustCheckBox auchKata;

	private MustButton buttonList;

	public FrSbDeleteMediaWithOldInventoryDate(Frame ownerFrame,
			DesktopExtendedSessionResources esr) {
		super(ownerFrame, esr);
		setTitle(getAppResStr("Nicht_in_Inventur_erfasste_Medien_loeschen"));

		doKataMedia = new DoKataMedia(esr);
		doMedien = new DoMedien(esr);
		doNichtVf = new DoNichtVf(esr);
		doAusl = new DoAusl(esr);
		doMedienAbg = new DoMedienAbg(esr);
		
		creationEnding();
	}
	/**
	 * With "K" this adds a classification combo and a "+ subordinate" checkbox, which starts
	 * ticked. Otherwise it adds two signature fields with the "bis" label between them.
	 */
	public void addClassMarkSpec(){
		if ("K".equals(systemidConcept) ) {
			classi = new CleartextClassification(new DoKlarSyst(), "KlarSystBz", 3);
			classi.addTo(currentAttributeList, R
					.getString("Systematikgruppe"));
			cbUntergeordnete = createCheckBox(R.getString("+_untergeordnete"));
			cbUntergeordnete.setSelected(true);
		} else {
			fromSign = createTextField(R.getString("Von_Signatur"), 10);
			currentAttributeList.append(" "
					+ R.getString("bis") + " ");
			toSign = createTextField(10);
		}
	}
	/**
	 * Sets only the lower room bound. fromRaum is created in initialize, so calling this before
	 * initialize has run throws a NullPointerException.
	 */
	public void setRaum(String raum){
		fromRaum.setText(raum);
	}
	@Override
	protected void initialize() {
		// The constructor also assigns doKataMedia, so queries use whichever instance was assigned
		// last.
		doKataMedia = new DoKataMedia(esr);

		newPanel();

		invDate =
				createDateField(getAppResStr("Inventurdatum_vor"));
		// The cutoff defaults to the year-begin date supplied by MustCalendar.
		invDate.setText(MustCalendar.getYearBeginDateAsEditableString());

		fromRaum = createTextField(getAppResStr("Von_Raum"), 10);
		currentAttributeList.append(" "
				+ getAppResStr("bis") + " ");
		toRaum = createTextField(10);
		
		optional();
		addClassMarkSpec();
		optional();
		
		isbn = createTextField(getAppResStr("ISBN"), 16);

		optional();
		onLoanAsWell = createCheckBox(
				R.getString("ebenfalls_anbieten"));
		currentAttributeList.append(
				getAppResStr("Ausgeliehene_Exemplare"),
				onLoanAsWell);

		dunnedAsWell = createCheckBox(
				R.getString("gemahnte_Exemplare_ebenfalls_anbieten"));
		currentAttributeList.append(dunnedAsWell);

		buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
		currentAttributeList.append("", buttonList);
		buttonList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs the dialog's general start step before the table is rebuilt from the
				// current field values.
				generalActionBeginnung();
				refreshTable();
			}
		});
		setDefaultBbutton(buttonList);

		// Starts ticked. When ticked, act also deletes the catalog record once its last medium is
		// gone. It is inserted at index 0 so it sits before the existing buttons.
		auchKata = new MustCheckBox(R.getString("Katalogdaten_ebenfalls_loeschen"));
		auchKata.setSelected(true);		
		panelButtons.add(auchKata, 0);
		
		buttonOk.setPreferredWidth(-1);
		buttonOk.setText(getAppResStr("Medien_loeschen"));
		panelButtons.add(buttonCancel);

		panelBottom.setLayout(new BorderLayout());
		AttributeList listBottom = new AttributeList();
		panelBottom.add(listBottom, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		panelBottom.add(statusLabel, BorderLayout.SOUTH);
		createSelectDeselectButtons();

		// Enforces a minimum size only before layout. For example, 380x500 becomes 420x500, and
		// 500x250 becomes 500x300.
		if (!isLaidOut()) {
			int width = getWidth();
			int height = getHeight();
			if (width < 420) {
				width = 420;
			}
			if (height < 300) {
				height = 300;
			}
			setSize(new Dimension(width, height));
		}
	}

	@Override
	protected void createColumnChoice() {
	}

	@Override
	protected void setColumnChoiceEnabled(boolean b) {
	}

	@Override
	protected void refreshTable() {
		setCursor(waitCursor);
		tableModel.removeAll();
		// The sentinel -1 differs from every real reason number, including 0, so the first row
		// always looks up its remark.
		int lastNichtVfNi = -1;
		String lastNichtVfRemark = "";

		WhereCondition wc = getBasicWhereCondition();

		doKataMedia.openQuery(doKataMedia.getSelectString("join") + " where "
				+ wc.toString());
		Object[] colObj = null;
		while (doKataMedia.nextRow()) {
			String remark = "";
			HintContainer hc = doMedien.getDeletionHindrance(new Identifier(
					doKataMedia.getInt(A.MEDIEN_NI)));
			// Never set to true, so every listed medium starts unticked and the user must choose
			// each one to delete.
			boolean preselection = false;
			// A deletion hindrance wins over the not-available reason. In that case its hint
			// becomes the remark and no reason text is loaded.
			if (hc.getHintCount() > 0) {
				remark = hc.getHint();
			} else {
				int nichtVfNi = doKataMedia.getInt(A.NICHTVF_NI);
				// The cache only spans consecutive rows. For reason numbers 5, 5, 7, 5, the code
				// loads 5, reuses it, loads 7, and then loads 5 again.
				if (nichtVfNi != lastNichtVfNi) {
					// 0 means the medium has no not-available reason, so the remark stays empty.
					if (nichtVfNi == 0) {
						remark = "";
					} else {
						doNichtVf.load(doKataMedia.getInt(A.NICHTVF_NI));
						remark = doNichtVf.getText(A.NICHTVF_BZ);
					}
					lastNichtVfNi = nichtVfNi;
					lastNichtVfRemark = remark;
				} else {
					// same reason as the previous row: reuse its description
					remark = lastNichtVfRemark;
				}
			}
			// The six values must keep the order of getColumnHeaders and getPreferreColumnWidth.
			colObj = new Object[] {
					preselection,
					doKataMedia.getText(A.MEDIENETIK),
					doKataMedia.getInt(A.ZUSTAND),
					doKataMedia.getSignature(),
					doKataMedia.getRAKline1(),
					remark };

			// The row is keyed by the medium number, which act reads back through getIdentifier.
			tableModel.addIndexedRow(colObj, new Identifier(doKataMedia
					.getInt(A.MEDIEN_NI)));
		}
		doKataMedia.closeQuery();

		setMessageToKeep(getAppResStr("Gesamt") + ": "
				+ tableModel.getRowCount(), "acceptRM");
		setCursor(defaultCursor);
	}

	protected String[] getColumnHeaders() {
		return new String[] { 
				getAppResStr("Loeschen"), 
				getAppResStr("Medien-Barcode"),
				getAppResStr("Zustand"),
				getAppResStr("Signatur"),
				getAppResStr("Titel"),
				getAppResStr("Bemerkung") 
		};
	}

	protected int[] getPreferreColumnWidth() {
		// Widths are given in the same order as getColumnHeaders.
		return new int[] { 40, 80, 40, 80, 300, 150 };
	}
	/**
	 * Each non-empty field adds one condition. The inventory date must be strictly earlier than
	 * the cutoff. The room range includes both ends, and either end may stay open: "A" to empty
	 * gives RaumBez >= 'A'. onLoanAsWell and dunnedAsWell are not null-checked, so initialize must
	 * have run first.
	 */
	private KataWhereCondition getBasicWhereCondition() {
		KataWhereCondition wc = new KataWhereCondition(doKataMedia);
		if (invDate != null){
			wc.append("InventDat", "<", invDate.getSqlDate(), doKataMedia);
		}
		if (fromRaum != null && fromRaum.getText().length() > 0) {
			wc.append("RaumBez", ">=", fromRaum.getText());
		}
		if (toRaum != null && toRaum.getText().length() > 0) {
			wc.append("RaumBez", "<=", toRaum.getText());
		}
		wc.consider(getClassMarkLimitation());
		if (isbn != null && isbn.getText().length() > 0) {
			wc.append(A.ISBN, isbn.getText());
		}
		if (!onLoanAsWell.isSelected()) {
			wc.append("Medien.MedienNi not in (select MedienNi from Ausleihe"
					+ " where Ausleihe.MedienNi = Medien.MedienNi)");
		}
		if (!dunnedAsWell.isSelected()) {
			wc.append("Medien.MedienNi not in (select MedienNi from Mahnung"
					+ " where Mahnung.MedienNi = Medien.MedienNi)");
		}
		// Media referenced by Rechnung are always excluded, whatever the checkboxes say.
		wc.append("Medien.MedienNi not in (select MedienNi from Rechnung"
				+ " where Rechnung.MedienNi = Medien.MedienNi)");

		
		return wc;
	}
	/**
	 * In the signature branch, an empty upper bound is filled with the lower one, and this change
	 * is also written back into the field. For example, "B 12" to empty becomes "B 12" to "B 12".
	 */
	public ClassMarkLimitation getClassMarkLimitation(){
		ClassMarkLimitation classMarkLimitation = null;
		if ("K".equals(systemidConcept)) {
			classMarkLimitation = new ClassMarkLimitation(
					classi.getSelectedInternalNumber(), cbUntergeordnete
							.isSelected());
		} else {
			if (toSign.getText().length() == 0) {
				toSign.setText(fromSign.getText());
			}
			classMarkLimitation = new ClassMarkLimitation(
					fromSign.getText(), toSign.getText());
		}
		return classMarkLimitation;
	}
	@Override
	protected void act() {
		int counter = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (isToApplyRow(i)) {
				counter++;
				Identifier medienId = tableModel.getIdentifier(i);
				Logger.getInstance().debug(getClass(), "going to delete "
					+ medienId.getIntIdentifier());
				doMedien.load(medienId);
				int lastKatalogNi = doMedien.getInt(A.KATALOG_NI);
				if (onLoanAsWell.isSelected()) {
					if (doAusl.load(medienId)) {
						doAusl.deleteAfterWritingHistory();
					}
				}
				doMedien.delete();
				if (auchKata.isSelected()) {
					if (doMedien
							.getNbrOfFittingItems(new WhereConditionForPrepStmts(
									A.KATALOG_NI, lastKatalogNi)) == 0) {
						doKata.setWriteReduction(false);
						doKata.delete(new Identifier(lastKatalogNi));
					}
				}
				Logger.getInstance().debug(getClass(), 
					"adding additional deleting information");
				// The deletion record is keyed by catalog number plus medium number. It is saved
				// even when the catalog record was just deleted.
				doMedienAbg.load(new Identifier(new Integer[] {
					Integer.valueOf(lastKatalogNi), Integer.valueOf(medienId.getIntIdentifier()) 
				}));
				doMedienAbg.setText("AbgBemerk", 
					getAppResStr("Inventur_per_Scan"));
				doMedienAbg.save();
			}
		}
		Logger.getInstance().debug(getClass(), counter + " reader deleted");
		// The number of deleted media is reported to the owner frame only when that frame accepts
		// messages.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(counter + " "
					+ getAppResStr("Medien_geloescht"));
		}
		super.act();
	}
}

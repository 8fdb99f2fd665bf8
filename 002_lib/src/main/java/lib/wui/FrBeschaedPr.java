/*
 * Records one damage entry (DoBeschaed) for a medium and a reader. newInput and loadValues both
 * call assign, which loads the medium, its catalogue record and the reader, fills the info labels
 * and preselects the unavailability combo. saveValues stores the medium and reader identifiers
 * with the entry. It can also raise the medium's Zustand count and copy the unavailability value
 * to the medium, and it ends by running the callback. In Esov mode a barcode buffer built from
 * DoSchadCodes lets a scanned code in the damage field be replaced by its abbreviation. The
 * invoice fields are created only with the invoice module, so they can be null.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.Callback;
import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustIntField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JLabel;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.BarcodeBuffer;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoSchadCodes;

public class FrBeschaedPr extends DataPropertyAdministration {

	public static FrBeschaedPr getOrCreateMainInstance() {
		return (FrBeschaedPr) getOrCreateMainInstance(FrBeschaedPr.class);
	}

	/**
	 * doMedien and doLeser are filled by assign, and saveValues reads their identifiers. assign
	 * must therefore run before a save.
	 */
	private DoBeschaed doBeschaed = new DoBeschaed();
	private DoMedien doMedien = new DoMedien();
	private DoKata doKata = new DoKata();
	private DoLeser doLeser = new DoLeser();

	private DoNichtVf dNichtVf = new DoNichtVf();

	private JLabel user = new JLabel(" ");
	private JLabel book = new JLabel(" ");
	private JLabel state = new JLabel(" ");

	private JLabel sum = new JLabel(" ");
	private MustButton buttonBeschaed;

	private DataDateField erkennDat;
	private DataTextField beschaed;
	private DataCheckBox rechnStell;
	private MustIntField hochstuf;
	private MustIntField prozPrRech;
	private HalfDataComboBox nive;
	/**
	 * Set only by newInput and run at the end of saveValues.
	 */
	private Callback callback;
	/**
	 * Built only in Esov mode. cmdBarcode is reached only from the Esov listener on the damage
	 * field.
	 */
	private BarcodeBuffer bBuffer;

	public FrBeschaedPr() {
		setTitle(R.getString("Beschaedigung"));
		setMainDataObject(doBeschaed);
		newPanel();
		currentAttributeList.append(R.getString("Leser"), user);
		currentAttributeList.append(R.getString("Medium"), book);
		currentAttributeList.append(R.getString("Medienzustand"), state);

		erkennDat = createDateField(R.getString("Datum"), "ErkennDat");
		beschaed = createTextField(R.getString("Beschaedigung"), "BeschaedBz",
				getDoBeschaedCreator());
		beschaed.setRequired(true);
		if (Global.isEsov()) {
			// Enter in the damage field first tries the barcode swap. If no barcode is found, or
			// the code is a closing one, the entry is committed through okButtonAction.
			beschaed.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					if (!cmdBarcode())
						okButtonAction();
					generalActionEnding();
				}
			});
			DoSchadCodes doBeschBarcodes = new DoSchadCodes(Global.getInstance()
					.getConnection());
			synchronized (doBeschBarcodes) {
				WhereCondition wc = new WhereCondition(doBeschBarcodes);
				// Damage codes are read in "position" order before the buffer is built from them.
				doBeschBarcodes.select("*", wc, "position");
				this.bBuffer = new BarcodeBuffer(doBeschBarcodes);
			}
		}

		hochstuf = createIntField(R.getString("Hochstufung"), "Hochstuf");
		hochstuf.setMaxValue(9);

		append(R.getString("weitere_Anzahl_Ausleihen"));
		// Without the invoice module, rechnStell and prozPrRech stay null. That is why
		// controlEnabling, newInput and isInputAccepted check for null.
		if (Global.isInvoiceModule()) {
			rechnStell = createCheckBox(R.getString("Rechnung"), "RechnStell",
					R.getString("in_Rechnung_zu_stellen"));
			prozPrRech = createIntField(R.getString("Prozentsatz"), "ProzPrRech");
			this.append(new StringBuilder("% ").append(
					R.getString("vom_Kaufpreis")).toString());
			append(sum);
			if (Global.isEsov()) {
				buttonBeschaed = MustButton.create(
						Global.getInstance().getParametersFromPropertyFiles()
						.getFontSize() >= 16 ? "Open24.gif" : "Open16.gif", "...");
				append(buttonBeschaed);
			}

			prozPrRech.setMaxValue(100);
			rechnStell.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					controlEnabling();
				}
			});
		}

		nive = new HalfDataComboBox(dNichtVf, "NichtVfBz");
		currentAttributeList.append(R.getString("Nichtverfuegbarkeit"), nive);

		setFrameTitleNew(R.getString("Neue_Beschaedigung"));
		setFrameUpdateTitleField(new DataTextComponent[] { beschaed });

		creationEnding();
	}

	// Replaces a scanned damage barcode by its abbreviation; returns true if the dialog should stay open.
	protected boolean cmdBarcode() {
		// If no barcode is found, the method returns false and the caller saves the entry.
		BarcodeBuffer.Barcode b = bBuffer.FindifContainsBarcode(beschaed.getText());
		if (b == null)
			return false;
		// Every occurrence of the barcode is replaced. For example, with barcode "123" and
		// abbreviation "Kr", "Riss 123" becomes "Riss Kr". The caret then moves to the end.
		beschaed.setText(beschaed.getText().replace(b.SchdCdBar, b.SchdCdAbk));
		beschaed.setCaretPosition(beschaed.getText().length());
		// Only positive values are applied. A zero in the code leaves the combo or the percentage
		// as it was.
		if (b.NichtVfNi > 0) {
			nive.setSelectedIdentifier(new Identifier(b.NichtVfNi));
		}
		if (b.SchdCdPrz > 0) {
			rechnStell.setSelected(true);
			// assign sets the percentage field's maximum to 100 minus the medium's damage sum in
			// Esov mode.
			prozPrRech.SetToOrMaxValue(b.SchdCdPrz);
			controlEnabling();
		}
		// A code marked IsClose returns false, which makes the Enter handler save and close at
		// once.
		return !b.IsClose;
	}

	private void controlEnabling() {
		if (rechnStell != null) {
			if (prozPrRech != null) {
				prozPrRech.setEnabled(rechnStell.isSelected());
			}
		}
	}

	private DataObjectHolder.Creator getDoBeschaedCreator() {
		return new DataObjectHolder.Creator() {
			// The damage text field uses this creator to build a DoBeschaed on the connection it
			// is given.
			protected DataObject create(Connection connection) {
				return new DoBeschaed(connection);
			}
		};
	}

	public void recover() {
		super.recover();
	}

	protected void newInput(int medienNi, int leserNi, Callback callback) {
		this.newInput(medienNi, leserNi, null, callback);
	}

	protected void newInput(int medienNi, int leserNi, DoSchadCodes doSchadCodes,
			Callback callback) {
		super.newInput();
		this.callback = callback;
		checkRepeatedInput.setVisible(false);

		if (rechnStell != null) {
			// The default comes from DAMGAGE_CAUSES_INVOICE. saveValues writes it back under its
			// mode-1 upgrade condition, so that choice becomes the next default.
			rechnStell.setSelected(Parameter.getInstance().getValueAsBoolean(
					lib.common.Parameter.DAMGAGE_CAUSES_INVOICE));
		}
		erkennDat.setTodayValue();
		// assign can tick rechnStell from a damage code, so controlEnabling runs after it and the
		// percentage field's enabled state matches the checkbox.
		assign(medienNi, leserNi, doSchadCodes);
		controlEnabling();
		beschaed.requestFocusInWindow();
	}

	public void loadValues(Identifier index) {
		super.loadValues(index);
		// The medium and reader are taken from the stored entry, and no damage code is applied.
		assign(doBeschaed.getInt("MedienNi"), doBeschaed.getInt("LeserNi"), null);
		// The "..." button is hidden while an existing entry is edited.
		if (Global.isEsov())
			buttonBeschaed.setVisible(false);
		controlEnabling();
		beschaed.requestFocusInWindow();
	}

	private void assign(final int medienNi, final int leserNi, DoSchadCodes doSchadCodes) {
		Logger.getInstance().debug(
				getClass(),
				new StringBuilder("assigning ").append(medienNi).append(" / ")
						.append(leserNi).toString());
		doMedien.load(medienNi);
		// The catalogue record is found through the medium's KatalogNi.
		doKata.load(doMedien.getInt("KatalogNi"));
		doLeser.load(leserNi);
		book.setText(new StringBuilder(String.valueOf(doMedien.getText("MedienEtik"))).append(
				" - ").append(doKata.getRAKline1()).toString());
		state.setText(new StringBuilder(String.valueOf(doMedien.getInt("Zustand"))).append(" ")
				.append(R.getString("mal_ausgeliehen")).toString());
		sum.setText(new StringBuilder(" - ").append(R.getString("Summe"))
				.append(": ").append(doMedien.getDamagePercentSum()).append(" %")
				.toString());
		if (Global.isEsov()) {
			// The listener captures the final medienNi and opens the damage list for that medium.
			buttonBeschaed.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					FrBeschaedSl.getOrCreateMainInstance(getFrame(), medienNi,
							false).open();
				}
			});
			buttonBeschaed.setToolTipText(R.getString("Beschaedigung"));
			// Invoicing is capped at the remaining percentage. For example, a damage sum of 30
			// gives a maximum of 70.
			prozPrRech.setMaxValue(100 - doMedien.getDamagePercentSum());
		}
		user.setText(doLeser.getTitledFullName());
		// The medium's current unavailability is preselected. A given damage code replaces it just
		// below.
		nive.setSelectedIdentifier(new Identifier(doMedien
				.getInt(A.NICHTVF_NI)));
		if (doSchadCodes != null) {
			beschaed.setText(doSchadCodes.getText("SchdCdBz"));
			beschaed.setCaretPosition(beschaed.getText().length());
			nive.setSelectedIdentifier(new Identifier(doSchadCodes
					.getInt(A.NICHTVF_NI)));
			if (prozPrRech != null) {
				if (rechnStell != null) {
					rechnStell.setSelected(true);
				}
				// The code's SchdCdPrz becomes the percentage's edit-begin value.
				prozPrRech.setIntAsEditBeginValue(doSchadCodes.getInt("SchdCdPrz"));
			}
		}

	}

	protected boolean isInputAccepted() {
		if (rechnStell != null) {
			// With invoicing ticked, either an upgrade or a percentage is required. With both at
			// 0, focus moves to the upgrade field and the input is rejected. Any nonzero value
			// passes on to the inherited check.
			if (rechnStell.isSelected() && hochstuf.getIntValue() == 0
					&& prozPrRech.getIntValue() == 0) {
				hochstuf.requestFocusInWindow();
				setMessageToKeep(R
						.getString("Bei_Rechnungsstellung_ist_Hochstufung_oder_Prozent-Angabe_zwingend"));
				return false;
			}
		}
		return super.isInputAccepted();
	}

	protected void saveValues() {
		// The identifiers are set before the inherited save, so they are stored with the entry.
		doBeschaed.setInt("MedienNi", doMedien.getIdentifyValueInt());
		doBeschaed.setInt("LeserNi", doLeser.getIdentifyValueInt());
		super.saveValues();
		Global.getInstance();
		// The upgrade is added to the medium's count only in administration mode 1, with a
		// positive value, outside Esov mode. For example, Zustand 4 plus Hochstufung 2 saves 6.
		if (getAdministrationMode() == 1
				&& hochstuf.getIntValue() > 0 && !Global.isEsov()) {
			int zustand = doMedien.getInt("Zustand") + hochstuf.getIntValue();
			doMedien.setInt("Zustand", zustand);
			doMedien.save();

			if (rechnStell != null) {
				lib.common.Parameter.getInstance().set(
						lib.common.Parameter.DAMGAGE_CAUSES_INVOICE,
						rechnStell.isSelected());
			}
		}
		// The unavailability is written to the medium only when the combo was changed.
		if (nive.isModified()) {
			doMedien.setInt("NichtVfNi", nive.getSelectedIdentifier()
					.getIntIdentifier());
			doMedien.save();
		}
		Logger.getInstance().debug(
				this.getClass(),
				new StringBuilder("Beschaedigung gespeichert f\u00fcr ")
						.append(doMedien.getIdentifyValueInt()).append("/")
						.append(doLeser.getIdentifyValueInt()).toString());
		// The callback runs after all saves, so the caller sees the stored state.
		if (callback != null) {
			callback.callback();
		}
	}

	public String getBeschaedBz() {
		return beschaed.getText();
	}
}

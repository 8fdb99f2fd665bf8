/*
 * Applies the same purchase price, purchase date and condition to several media copies at once.
 * present strips a trailing new-entry placeholder from the identifiers, takes the title from the
 * first copy's catalog entry and shows the dialog. act then loads, updates and saves each
 * remaining copy in turn.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustDecimalField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.text.ParseException;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;

public final class DlMedienNachtrag extends ParameterDialog {

	private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
	private DoKata doKata = new DoKata(GlobalInWui.getInstance());
	private MustDecimalField preis;
	private MustDateField kaufDat;
	private MustIntField zustand;
	private Identifier[] identifiers;

	public DlMedienNachtrag(Frame ownerFrame) {
		super(StandardDialog.optimize(ownerFrame));
		setTitle(getAppResStr("Mehrfach-Nachtrag"));
		newPanel();
		preis = createDecimalField(getAppResStr("Anschaffungspreis"));
		optional();
		kaufDat = createDateField(getAppResStr("Kaufdatum"));
		optional();
		zustand = createIntField(getAppResStr("Medienzustand"));
		optional();
		creationEnding();
	}

	public void present(Identifier[] identifiers) {
		this.identifiers = identifiers;
		// Example: four identifiers ending in the placeholder leave three to update, and the title
		// shows (3).
		if (Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(identifiers[identifiers.length - 1])) {
			this.identifiers = new Identifier[identifiers.length - 1];
			for (int i = 0; i < this.identifiers.length; i++) {
				this.identifiers[i] = identifiers[i];
			}
		}
		// The catalog title is read from the first copy of the untrimmed array.
		doMedien.load(identifiers[0]);
		doKata.load(doMedien.getInt(A.KATALOG_NI));
		setTitle(getAppResStr("Mehrfach-Nachtrag") + " (" + this.identifiers.length + ") : " + doKata.getRAKline1());
		setVisible(true);
	}

	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	/**
	 * Only filled fields are written: a price or condition above zero and a non-null date, so
	 * other stored values stay unchanged. A price parse error is logged, and the copy is still
	 * saved with its other changes.
	 */
	protected void act() {
		for (Identifier identifier : identifiers) {
			synchronized (doMedien) {
				doMedien.load(identifier);
				try {
					if (preis.getDoubleValue() > 0d) {
						doMedien.setDouble("Preis", preis.getDoubleValue());
					}
				} catch (ParseException e) {
					Logger.getInstance().error(getClass(), e);
				}
				if (kaufDat.getSqlDate() != null) {
					doMedien.setDate("KaufDat", kaufDat.getSqlDate());
				}
				if (zustand.getIntValue() > 0) {
					doMedien.setInt("Zustand", zustand.getIntValue());
				}
				doMedien.save();
			}
		}
	}
}

/*
 * After the user confirms, fills in missing purchase prices for each catalog entry and reports how
 * many media were changed. Media are read sorted by KatalogNi. Within each group the last positive
 * price is remembered, and any non-positive price flags the group. When the group changes,
 * ggfNachtrag writes that price into the group's media whose price is exactly 0.
 */
package lib.actions;

import de.lorvatra.middle.MustAction;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import lib.common.R;
import lib.data.DoMedien;

public class KaufpreisNachtrag extends MustAction {
	private DoMedien doMedien = new DoMedien();
	private DoMedien doMedien2 = new DoMedien();
	private double price = 0;
	private boolean emptyPrice = false;
	/**
	 * The start sentinel here and the end sentinel -7 after the loop differ from real keys, so the
	 * first row opens a group and the last group is flushed.
	 */
	private int katalogNiBefore = -9;
	private int katalogNi = 0;
	private int counter = 0;
	
	public KaufpreisNachtrag(Frame ownerFrame) {
		super(ownerFrame);
		if (StandardDialog.generalConfirme(ownerFrame, 
										   R.getString("Kaufpreis-Uebertrag")
										 , new String[] {
									   		   R.getString("Traegt_den_Medien-Kaufpreis_nach.")
											 , R.getString("Ein_bestehender_Kaufpreis_pro_Katalogeintrag")
											 , R.getString("wird_auf_die_Medien_ohne_Kaufpreis_uebertragen.")
										   }
		)) {
			runIndividualStuff();
			StandardDialog.presentText(ownerFrame,
									   new String[] {
										   counter + " " + R.getString("Kaufpreise_uebertragen")
									   }
			);
		}
	}
	
	protected void runIndividualStuff() {
		synchronized (doMedien) {
			doMedien.select("KatalogNi, Preis", (String) null, "KatalogNi");
			while (doMedien.nextRow()) {
				katalogNi = doMedien.getInt("KatalogNi");
				// Runs before this row's price is read, so it finishes the previous group.
				// Example: prices 0, 12.5 and 0 for catalog 5 give two updates to 12.5 when
				// catalog 6 starts.
				ggfNachtrag();
				if (doMedien.getDouble("Preis") > 0) {
					price = doMedien.getDouble("Preis");
				} else {
					emptyPrice = true;
				}
				katalogNiBefore = katalogNi;
			}
			katalogNi = -7;
			ggfNachtrag();
			doMedien.closeQuery();
		}
	}

	private void ggfNachtrag() {
		if (katalogNi != katalogNiBefore) {
			if (emptyPrice && price > 0) {
				synchronized (doMedien2) {
					doMedien2.select("KatalogNi, Preis", "KatalogNi = " + katalogNiBefore);
					while (doMedien2.nextRow()) {
						if (doMedien2.getDouble("Preis") == 0) {
							counter++;
							doMedien2.setDouble("Preis", price);
							doMedien2.save();
						}
					}
					doMedien2.closeQuery();
				}
			}
			price = 0;
			emptyPrice = false;
		}
	}
}

/*
 * Progress window whose thread creates test data when the window is built. act writes up to 9999
 * catalog records, each with one medium, and the loop stops early on cancel.
 */
package lib.wui;

import de.lorvatra.wuic.ProgressFrame;

import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Supports test data sets generation
 * 
 */
public final class PrCreateTestData extends ProgressFrame {

	public PrCreateTestData() {
		setTitle("Testdaten erzeugen");
		setProgressMaximum(10000);
		startThread();
	}

	protected void act() {
		setMessage("Erzeuge Katalogdaten . . .");
		DoKata doKata = new DoKata(GlobalInWui.getInstance());
		doKata.newRow();
		
		DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
		doMedien.newRow();
		
		int i = 0;
		// The pre-increment runs i from 1 to 9999, so the maximum of 10000 is never quite reached.
		while (!isCanceled() && ++i < 10000) {
			setProgressValue(i);
			
			// Keys run from -9999 to -1. The medium uses the same number as its own key and as its
			// link to the catalog record.
			doKata.setInt("KatalogNi", i - 10000);
			doKata.setText("ISBN", "3-" + i);
			doKata.setText("MedArtKb", "Buc");
			doKata.setText("Titel", "Automatisch erzeugter Titel Nr. " + i);
			doKata.save();
			
			doMedien.setInt("MedienNi", i - 10000);
			doMedien.setInt("KatalogNi", i - 10000);
			doMedien.setText("MedienEtik", "BC" + i);
			doMedien.insert();
		}
	}
	
}

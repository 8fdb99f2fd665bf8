/*
 * Reads a BibTeX file entry by entry and turns each entry into one new catalogue row (DoKata) and
 * one linked media row (DoMedien), saving both before moving to the next entry. The media row
 * stores the catalogue row's identifier under "KatalogNi", so the catalogue row must be allocated
 * first. Field names are matched case-insensitively, and several mappings depend on the entry
 * type. The loop ends when the reader has no more sections or the process is interrupted, and the
 * number of entries handled is returned.
 */
package lib.common;

import de.lorvatra.io.BibTeXReader;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.File;
import java.io.IOException;

import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class BibtexImport extends InterruptibleProcess {

	public BibtexImport(BatchThreadControllerFrame parentFrame) {
		super(parentFrame);
	}

	public int importData(File inputFile) throws IOException {
		// Both data objects are reused for every entry; each loop pass allocates a fresh row on
		// them rather than creating new objects.
		DoKata doKata = new DoKata();
		doKata.setSilentUpdate(true);
		DoMedien doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);

		int counter = 0;
		BibTeXReader bibTeXReader = new BibTeXReader(inputFile);
		// isToRun is checked only before reading the next section, so an interruption takes effect
		// between entries and the current entry is still completed and saved.
		while (isToRun() && bibTeXReader.nextSection()) {
			// Counted before the fields are processed, so entries whose values fail to parse and
			// are only logged still count.
			counter++;
			BibTeXReader.BibTeXItem item = bibTeXReader.getItem();
			setStatusInformation(item.id);
			doKata.newRowWithNextIdentifierAllocation();
			doMedien.newRowWithNextIdentifierAllocation();
			// Depends on the allocation two lines above, which gives the catalogue row its
			// identifier.
			doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
			// The BibTeX key is the default label; a codenummer field later moves the key to
			// ZugangsNr and uses its own value as the label.
			doMedien.setText("MedienEtik", item.id);
			// Books take the short description at index 0; every other entry type takes index 5.
			if ("book".equalsIgnoreCase(item.type)) {
				doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
			} else {
				doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[5]);
			}
			
			// Fields are applied in item order, so when two fields write the same column (note and
			// abstract to Annotation, or editor and booktitle to Koerpers for incollection), the
			// later one wins.
			for (KeyValuePairAlpha keyValuePair : item.values) {
				if ("codenummer".equalsIgnoreCase(keyValuePair.getKey())) {
					doMedien.setText("ZugangsNr", item.id);
					doMedien.setText("MedienEtik", keyValuePair.getValue());
				} else if ("author".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Autor", keyValuePair.getValue());
					doKata.setBoolean("VerfWerk", true);
				} else if ("title".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Titel", keyValuePair.getValue());
				} else if ("year".equalsIgnoreCase(keyValuePair.getKey())) {
					String s = keyValuePair.getValue();
					// Keeps the last four characters, e.g. "March 1998" becomes "1998"; a value
					// that still fails to parse is logged and ErschJahr stays unset.
					if (s.length() > 4) {
						s = s.substring(s.length() - 4);
					}
					if ("article".equalsIgnoreCase(item.type)) {
						doKata.setText("Bandangabe", s);
					} else {
						try {
							doKata.setInt("ErschJahr", Integer.parseInt(s));
						} catch (NumberFormatException nfe) {
							Logger.getInstance().error(getClass(), nfe);
						}
					}
				} else if ("keywords".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Schlagwort", keyValuePair.getValue());
				} else if ("volume".equalsIgnoreCase(keyValuePair.getKey())) {
					if ("article".equalsIgnoreCase(item.type)) {
						// Only articles parse the volume as a number, again cut to four
						// characters, e.g. "12" gives Jahrgang 12.
						try {
							String s = keyValuePair.getValue();
							if (s.length() > 4) {
								s = s.substring(s.length() - 4);
							}
							doKata.setInt("Jahrgang", Integer.parseInt(s));
						} catch (NumberFormatException nfe) {
							Logger.getInstance().error(getClass(), nfe);
						}
					} else {
						doKata.setText("Bandangabe", keyValuePair.getValue());
					}
				} else if ("number".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Heft", keyValuePair.getValue());
				} else if ("journal".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("ZeitsTitel", keyValuePair.getValue());
				} else if ("publisher".equalsIgnoreCase(keyValuePair.getKey())) {
					if ("incollection".equalsIgnoreCase(item.type)) {
						doKata.setText("Herausgeb", keyValuePair.getValue());
					} else {
						doKata.setText("Verlag", keyValuePair.getValue());
					}
				} else if ("isbn".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("ISBN", keyValuePair.getValue());
				} else if ("series".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Reihe", keyValuePair.getValue());
				} else if ("editor".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Koerpers", keyValuePair.getValue());
				} else if ("booktitle".equalsIgnoreCase(keyValuePair.getKey())) {
					if ("incollection".equalsIgnoreCase(item.type)) {
						doKata.setText("Koerpers", keyValuePair.getValue());
					} else {
						doKata.setText("Titel", keyValuePair.getValue());
					}
				} else if ("address".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Verlagsort", keyValuePair.getValue());
				} else if ("price".equalsIgnoreCase(keyValuePair.getKey())) {
					// Commas become dots, digits are kept and everything else is dropped, so
					// "12,50 EUR" gives 12.5; text without digits yields an empty string, which
					// fails to parse and is logged.
					char[] anzahl = keyValuePair.getValue().toCharArray();
					String value = "";
					for (int i = 0; i < anzahl.length; i++) {
						if (anzahl[i] == ',') {
							value = value + '.';
						} else if (Character.isDigit(anzahl[i])) {
							value = value + anzahl[i];
						}
					}
					try {
						doMedien.setDouble("Preis", Double.parseDouble(value));
					} catch (NumberFormatException nfe) {
						Logger.getInstance().error(getClass(), nfe);
					}
				} else if ("pages".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Umfang", keyValuePair.getValue());
				} else if ("edition".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("", keyValuePair.getValue());
				} else if ("url".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("InfoLink", keyValuePair.getValue());
				} else if ("note".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Annotation", keyValuePair.getValue());
				} else if ("abstract".equalsIgnoreCase(keyValuePair.getKey())) {
					doKata.setText("Annotation", keyValuePair.getValue());
				} else if ("school".equalsIgnoreCase(keyValuePair.getKey())) {
					// A school field is used only for phdthesis entries and ignored for all
					// others.
					if ("phdthesis".equalsIgnoreCase(item.type)) {
						doKata.setText("Verlag", keyValuePair.getValue());
					}
				}
			}
			
			// Saved only after every field has been applied; keys matching none of the branches
			// above are skipped.
			doKata.save();
			doMedien.save();
		}
		bibTeXReader.close();
		return counter;
	}
}
